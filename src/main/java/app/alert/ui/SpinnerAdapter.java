/*
 * Supplies a string list to a spinner, drawing each string as an icon plus a label. The icon is
 * picked by whether the string contains one of two fixed substrings. Otherwise the layout's own
 * image stays.
 */
package app.alert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornenor.forexalarm.R;

import java.util.List;

public final class SpinnerAdapter extends BaseAdapter {
    public List<String> items;
    public LayoutInflater inflater;

    public SpinnerAdapter(Context context, List data) {
        items = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts the list as it is now, so later changes to the shared list show up after a
        // refresh.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        convertView = inflater.inflate(R.layout.spinner_item, null);
        ImageView brokerImg = convertView.findViewById(R.id.spiner_icon);
        TextView brokerName = convertView.findViewById(R.id.spiner_text);
        try {
            // Checked in order, so a string containing both substrings gets the first icon.
            if (items.get(position).indexOf("Binance") >= 0)
                brokerImg.setImageResource(R.mipmap.binance);
            else if (items.get(position).indexOf("Binary.com") >= 0)
                brokerImg.setImageResource(R.mipmap.binany);
        } catch (Exception e) { }
        brokerName.setText(items.get(position));
        return convertView;
    }
}
