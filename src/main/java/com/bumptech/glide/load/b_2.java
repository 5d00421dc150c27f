package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import data.DescriptorRewinder;
import pool.BufferPool;
import stream.PooledBufferedInputStream;

public final class b_2 implements c_2.a_2 {
    public final BufferPool b;
    public final DescriptorRewinder a;

    public b_2(DescriptorRewinder rewinder, BufferPool pool) {
      this.a = rewinder;
      this.b = pool;
    }

    /**
     * Reads orientation from the rewound descriptor; the same pool backs both the buffered stream
     * and the parser.
     */
    public final int a(ImageHeaderParser imageHeaderParser) throws IOException {
      PooledBufferedInputStream stream = null;
      int orientation;
      try {
        stream = new PooledBufferedInputStream(new FileInputStream(this.a.rewind().getFileDescriptor()), this.b);
        orientation = imageHeaderParser.getOrientation(stream, this.b);
      } catch (Throwable th) {
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException ignored) {
          }
        }
        this.a.rewind();
        throw th;
      }
      try {
        stream.close();
      } catch (IOException ignored) {
      }
      // Rewinding after every read, successful or failed, lets the next parser start from the
      // rewound position.
      this.a.rewind();
      return orientation;
    }
  }
