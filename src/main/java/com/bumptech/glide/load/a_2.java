package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class a_2 implements c_2.b_2 {
    public final ArrayPool b;
    public final ParcelFileDescriptorRewinder a;

    public a_2(ParcelFileDescriptorRewinder rewinder, ArrayPool pool) {
      this.a = rewinder;
      this.b = pool;
    }

    /**
     * Reads the image type from the rewound descriptor, then rewinds again so the next parser
     * starts from the same place.
     */
    public final ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
      RecyclableBufferedInputStream stream = null;
      ImageHeaderParser.ImageType imageType;
      try {
        stream = new RecyclableBufferedInputStream(new FileInputStream(this.a.rewindAndGet().getFileDescriptor()), this.b);
        imageType = imageHeaderParser.getType(stream);
      } catch (Throwable th) {
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException ignored) {
          }
        }
        // Rewinding on failure too keeps the descriptor ready for whoever reads it next.
        this.a.rewindAndGet();
        throw th;
      }
      try {
        stream.close();
      } catch (IOException ignored) {
      }
      this.a.rewindAndGet();
      return imageType;
    }
  }
