package app.common;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class FieldSizes {

  /**
   * Adds the size of a field with a fixed-size value (tag plus {@code valueSize} bytes) to {@code size}.
   */
  public static int addFixedFieldSize(int field, int valueSize, int size) {
    return size + CodedOutputByteBufferNano.computeTagSize(field) + valueSize;
  }
}
