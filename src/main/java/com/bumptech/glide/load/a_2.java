package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import data.DescriptorRewinder;
import pool.BufferPool;
import stream.PooledBufferedInputStream;

public final class a_2 implements c_2.b_2 {
    public final BufferPool b;
    public final DescriptorRewinder a;

    public a_2(DescriptorRewinder rewinder, BufferPool pool) {
      this.a = rewinder;
      this.b = pool;
    }

    /**
     * Reads the image type from the rewound descriptor, then rewinds again so the next parser
     * starts from the same place.
     */
    public final ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
      PooledBufferedInputStream stream = null;
      ImageHeaderParser.ImageType imageType;
      try {
        stream = new PooledBufferedInputStream(new FileInputStream(this.a.rewind().getFileDescriptor()), this.b);
        imageType = imageHeaderParser.getType(stream);
      } catch (Throwable th) {
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException ignored) {
          }
        }
        // Rewinding on failure too keeps the descriptor ready for whoever reads it next.
        this.a.rewind();
        throw th;
      }
      try {
        stream.close();
      } catch (IOException ignored) {
      }
      this.a.rewind();
      return imageType;
    }
  }
