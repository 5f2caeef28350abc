/*
 * Holds six optional floats, two repeated float arrays and a boolean, and encodes them in the nano
 * wire format. The floats and the boolean are tracked by bits 0x1 to 0x40 of presenceBits, while
 * rotation and translation count as present when non-empty. writeTo always emits the arrays
 * unpacked, one tag per element. mergeFrom accepts both packed and unpacked input and appends what
 * it reads to the current array, so merging two messages concatenates their arrays. clone gives
 * the copy its own non-empty arrays.
 */
package app.controller.proto;

import app.common.FieldSizes;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class PoseData extends ExtendableMessageNano<PoseData> implements Cloneable {

  // One bit per optional scalar field that has been set.
  public int presenceBits = 0;

  /**
   * Floats use the fixed32 wire type 5, so x is tag 13 (1 << 3 | 5), and each value takes four
   * bytes after a one-byte tag.
   */
  public float x = 0.0f;

  public float y = 0.0f;

  public float z = 0.0f;

  /**
   * Starts as the shared empty array. Each parse replaces it with a new, longer array instead of
   * writing into it.
   */
  public float[] rotation = WireFormatNano.EMPTY_FLOAT_ARRAY;

  public float[] translation = WireFormatNano.EMPTY_FLOAT_ARRAY;

  /**
   * The repeated fields 4 and 5 take no bits, so radius, field 6, uses 0x08, followed by pitch
   * 0x10, yaw 0x20 and isValid 0x40.
   */
  public float radius = 0.0f;

  public float pitch = 0.0f;

  public float yaw = 0.0f;

  /**
   * Defaults to true, so a parsed message without field 9 reads as valid. It is written only when
   * bit 0x40 is set.
   */
  public boolean isValid = true;

  public PoseData() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if ((presenceBits & 0x00000001) != 0) {
      output.writeFloat(1, x);
    }
    if ((presenceBits & 0x00000002) != 0) {
      output.writeFloat(2, y);
    }
    if ((presenceBits & 0x00000004) != 0) {
      output.writeFloat(3, z);
    }
    // Each element gets its own field-4 tag, even if the array was read in packed form.
    if (rotation != null && rotation.length > 0) {
      for (int i = 0; i < rotation.length; ++i) {
        output.writeFloat(4, rotation[i]);
      }
    }
    if (translation != null && translation.length > 0) {
      for (int i = 0; i < translation.length; ++i) {
        output.writeFloat(5, translation[i]);
      }
    }
    if ((presenceBits & 0x00000008) != 0) {
      output.writeFloat(6, radius);
    }
    if ((presenceBits & 0x00000010) != 0) {
      output.writeFloat(7, pitch);
    }
    if ((presenceBits & 0x00000020) != 0) {
      output.writeFloat(8, yaw);
    }
    if ((presenceBits & 0x00000040) != 0) {
      output.writeBool(9, isValid);
    }
    super.writeTo(output);
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if ((presenceBits & 0x00000001) != 0) {
      size = FieldSizes.addFixedFieldSize(1, 4, size);
    }
    if ((presenceBits & 0x00000002) != 0) {
      size = FieldSizes.addFixedFieldSize(2, 4, size);
    }
    if ((presenceBits & 0x00000004) != 0) {
      size = FieldSizes.addFixedFieldSize(3, 4, size);
    }
    if (rotation != null && rotation.length > 0) {
      // Each element costs a one-byte tag plus four value bytes, matching the unpacked form
      // writeTo uses. For example, four rotation values add 4 + 16 = 20 bytes.
      size += (1 * rotation.length) + (4 * rotation.length);
    }
    if (translation != null && translation.length > 0) {
      size += (1 * translation.length) + (4 * translation.length);
    }
    if ((presenceBits & 0x00000008) != 0) {
      size = FieldSizes.addFixedFieldSize(6, 4, size);
    }
    if ((presenceBits & 0x00000010) != 0) {
      size = FieldSizes.addFixedFieldSize(7, 4, size);
    }
    if ((presenceBits & 0x00000020) != 0) {
      size = FieldSizes.addFixedFieldSize(8, 4, size);
    }
    if ((presenceBits & 0x00000040) != 0) {
      size = FieldSizes.addFixedFieldSize(9, 1, size);
    }
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        case 13:
          {
            x = Float.intBitsToFloat(input.readRawLittleEndian32());
            presenceBits |= 0x00000001;
            break;
          }
        case 21:
          {
            y = Float.intBitsToFloat(input.readRawLittleEndian32());
            presenceBits |= 0x00000002;
            break;
          }
        case 29:
          {
            z = Float.intBitsToFloat(input.readRawLittleEndian32());
            presenceBits |= 0x00000004;
            break;
          }
        // Tag 34 is field 4, length-delimited (packed). The byte length divided by 4 gives the
        // element count; for example, 12 bytes yields 3 floats, appended after the existing
        // rotation values in a new array. pushLimit keeps reads inside this field, and popLimit
        // restores the outer limit.
        case 34:
          {
            // Packed encoding.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = length / 4;
            float[] values = new float[arrayLength + (rotation == null ? 0 : rotation.length)];
            if (rotation != null) {
              System.arraycopy(rotation, 0, values, 0, rotation.length);
            }
            for (int i = values.length - arrayLength; i < values.length; i++) {
              values[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            }
            input.popLimit(limit);
            rotation = values;
            break;
          }
        // Tag 37 is field 4 as a single fixed32. getRepeatedFieldArrayLength counts the run of
        // consecutive tag-37 entries starting here. The loop reads each value and then the next
        // tag, except after the last value, so the main loop's next readTag sees the first tag
        // after the run. For example, a run of three reads value, tag, value, tag, value.
        case 37:
          {
            // Unpacked encoding: consecutive tagged values.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 37);
            float[] values = new float[arrayLength + (rotation == null ? 0 : rotation.length)];
            if (rotation != null) {
              System.arraycopy(rotation, 0, values, 0, rotation.length);
            }
            int i = values.length - arrayLength;
            for (; i < values.length - 1; i++) {
              values[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
              input.readTag();
            }
            values[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            rotation = values;
            break;
          }
        // Tag 42 is field 5, packed, handled exactly as tag 34 but appending to translation.
        case 42:
          {
            // Packed encoding.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = length / 4;
            float[] values = new float[arrayLength + (translation == null ? 0 : translation.length)];
            if (translation != null) {
              System.arraycopy(translation, 0, values, 0, translation.length);
            }
            for (int i = values.length - arrayLength; i < values.length; i++) {
              values[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            }
            input.popLimit(limit);
            translation = values;
            break;
          }
        // Tag 45 is field 5 as single fixed32 entries, read run by run as for tag 37.
        case 45:
          {
            // Unpacked encoding: consecutive tagged values.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 45);
            float[] values = new float[arrayLength + (translation == null ? 0 : translation.length)];
            if (translation != null) {
              System.arraycopy(translation, 0, values, 0, translation.length);
            }
            int i = values.length - arrayLength;
            for (; i < values.length - 1; i++) {
              values[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
              input.readTag();
            }
            values[i] = Float.intBitsToFloat(input.readRawLittleEndian32());
            translation = values;
            break;
          }
        case 53:
          {
            radius = Float.intBitsToFloat(input.readRawLittleEndian32());
            presenceBits |= 0x00000008;
            break;
          }
        case 61:
          {
            pitch = Float.intBitsToFloat(input.readRawLittleEndian32());
            presenceBits |= 0x00000010;
            break;
          }
        case 69:
          {
            yaw = Float.intBitsToFloat(input.readRawLittleEndian32());
            presenceBits |= 0x00000020;
            break;
          }
        // Tag 72 is field 9 as a varint boolean.
        case 72:
          {
            isValid = input.readBool();
            presenceBits |= 0x00000040;
            break;
          }
        default:
          {
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
      }
    }
  }

  @Override
  public final PoseData clone() {
    PoseData copy;
    try {
      copy = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    // Non-empty arrays are cloned, so elements changed in the copy do not change the original. An
    // empty array stays shared because it has no elements to change.
    if (rotation != null && rotation.length > 0) {
      copy.rotation = (float[]) rotation.clone();
    }
    if (translation != null && translation.length > 0) {
      copy.translation = (float[]) translation.clone();
    }
    return copy;
  }
}
