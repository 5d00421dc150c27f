package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class b_2 implements c_2.a_2 {
    public final ArrayPool b;
    public final ParcelFileDescriptorRewinder a;

    public b_2(ParcelFileDescriptorRewinder rewinder, ArrayPool pool) {
      this.a = rewinder;
      this.b = pool;
    }

    /**
     * Reads orientation from the rewound descriptor; the same pool backs both the buffered stream
     * and the parser.
     */
    public final int a(ImageHeaderParser imageHeaderParser) throws IOException {
      RecyclableBufferedInputStream stream = null;
      int orientation;
      try {
        stream = new RecyclableBufferedInputStream(new FileInputStream(this.a.rewindAndGet().getFileDescriptor()), this.b);
        orientation = imageHeaderParser.getOrientation(stream, this.b);
      } catch (Throwable th) {
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException ignored) {
          }
        }
        this.a.rewindAndGet();
        throw th;
      }
      try {
        stream.close();
      } catch (IOException ignored) {
      }
      // Rewinding after every read, successful or failed, lets the next parser start from the
      // rewound position.
      this.a.rewindAndGet();
      return orientation;
    }
  }
