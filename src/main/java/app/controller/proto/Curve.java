/*
 * Holds three float settings and a list of curve points, parsed from and written to the nano
 * protocol buffer wire format. Each scalar gets a presence bit when parsed (exposure 0x1,
 * saturation 0x2, temperature 0x4) and is written only when that bit is set. curvePoints has no
 * bit and is written in packed form whenever it is non-empty. Points from several occurrences of
 * field 4, packed or not, are appended in the order read.
 */
package app.controller.proto;

import app.common.FieldSizes;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Curve extends ExtendableMessageNano<Curve> implements Cloneable {
  /**
   * Bits of the optional fields that have been set
   */
  public int presence;
  public float exposure;
  public float saturation;
  public float temperature;
  public float[] curvePoints;

  public Curve() {
    this.presence = 0;
    this.exposure = 0.0F;
    this.saturation = 0.0F;
    this.temperature = 0.0F;
    this.curvePoints = WireFormatNano.EMPTY_FLOAT_ARRAY;
    this.unknownFieldData = null;
    this.cachedSize = -1;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int i = input.readTag();
      switch (i) {
        case 0:
          return this;
        // Tags 13, 21 and 29 are fields 1 to 3 with wire type 5, each a 4-byte little-endian
        // float.
        case 13:
          this.exposure = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.presence = (0x1 | this.presence);
          continue;
        case 21:
          this.saturation = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.presence = (0x2 | this.presence);
          continue;
        case 29:
          this.temperature = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.presence = (0x4 | this.presence);
          continue;
        // Field 4 in packed form; e.g. length 8 over 3 existing points gives a 5-element array
        // with the 2 new floats at indices 3 and 4, while the pushed limit stops reads at the end
        // of the payload.
        case 34: {
          // packed floats
          int length = input.readRawVarint32();
          int limit = input.pushLimit(length);
          int count = length / 4;
          float[] values = this.curvePoints;
          int k;
          if (values == null) {
            k = 0;
          } else {
            k = values.length;
          }
          values = new float[count + k];
          if (k != 0)
            System.arraycopy(this.curvePoints, 0, values, 0, k);
          for (; k < values.length; ++k) {
            values[k] = Float.intBitsToFloat(input.readRawLittleEndian32());
          }
          this.curvePoints = values;
          input.popLimit(limit);
          continue;
        }
        // The count covers the run of consecutive tag-37 entries. Every value but the last is
        // followed by a tag consumed here, and the last value leaves the next tag for the outer
        // loop.
        case 37: {
          // unpacked floats, one tag each
          int count = WireFormatNano.getRepeatedFieldArrayLength(input, 37);
          float[] values = this.curvePoints;
          int k;
          if (values == null) {
            k = 0;
          } else {
            k = values.length;
          }
          values = new float[count + k];
          if (k != 0)
            System.arraycopy(this.curvePoints, 0, values, 0, k);
          for (; k < values.length - 1; ++k) {
            values[k] = Float.intBitsToFloat(input.readRawLittleEndian32());
            input.readTag();
          }
          values[k] = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.curvePoints = values;
          continue;
        }
        // A false result from storeUnknownField marks an end-group tag and stops parsing.
        default:
          if (!super.storeUnknownField(input, i)) {
            return this;
          }
          continue;
      }
    }
  }

  @Override
  public final int computeSerializedSize() {
    int i = super.computeSerializedSize();
    if ((0x1 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(1, 4, i);
    if ((0x2 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(2, 4, i);
    if ((0x4 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(3, 4, i);
    int k;
    if ((this.curvePoints != null) && (this.curvePoints.length > 0)) {
      k = 4 * this.curvePoints.length;
      // Tag 34 fits in one byte, so the field costs the data bytes plus the length varint plus 1;
      // e.g. 4 points give 16 + 1 + 1 = 18.
      i += k + CodedOutputByteBufferNano.computeRawVarint32Size(k) + 1;
    }
    return i;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
          throws IOException {
    if ((0x1 & this.presence) != 0)
      output.writeFloat(1, this.exposure);
    if ((0x2 & this.presence) != 0)
      output.writeFloat(2, this.saturation);
    if ((0x4 & this.presence) != 0)
      output.writeFloat(3, this.temperature);
    if ((this.curvePoints != null) && (this.curvePoints.length > 0)) {
      int k = 4 * this.curvePoints.length;
      // Always written packed, even when it was parsed one element per tag, which matches the size
      // counted above.
      output.writeRawVarint32(34);
      output.writeRawVarint32(k);
      for (int i = 0; i < this.curvePoints.length; ++i)
        output.writeFloatNoTag(this.curvePoints[i]);
    }
    super.writeTo(output);
  }

  @Override
  public final Curve clone() {
    try {
      Curve copy = (Curve) super.clone();
      // Only a non-empty array is copied; the empty default array stays shared.
      if ((this.curvePoints != null) && (this.curvePoints.length > 0)) {
        copy.curvePoints = ((float[]) this.curvePoints.clone());
      }
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
