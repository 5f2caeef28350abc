/*
 * Holds a set of named float, flag, enum and float-list settings and converts them to and from the
 * protocol buffer wire format through the nano runtime. mergeFrom reads tags until the input ends
 * and sets a bit in presence for each scalar it stores. computeSerializedSize and writeTo then
 * emit only the scalars whose bits are set, the four float arrays only when non-empty, and the two
 * nested messages only when non-null. Both walk the fields in the same order and must agree, since
 * the computed size is what the runtime uses to size the output. Unrecognised tags and
 * out-of-range enum values are kept as unknown fields and written back last.
 */
package app.controller.proto;

import app.common.FieldSizes;
import app.controller.Gravity;
import app.controller.Mode;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Adjustments extends ExtendableMessageNano<Adjustments> implements Cloneable {
  /**
   * Bits of the optional fields that have been set
   */
  public int presence;
  /**
   * Presence bits used below: name 0x1, description 0x2, brightness 0x4, contrast 0x8, gravity
   * 0x10, radius 0x20, enabled 0x40, mode 0x80; a value assigned without its bit is not
   * serialized.
   */
  public String name;
  public String description;
  public float brightness;
  public float contrast;
  /**
   * The repeated fields 5, 7, 8 and 9 have no presence bit; each is written whenever its array is
   * non-empty.
   */
  public float[] weights;
  public float radius;
  public float[] offsets;
  public float[] scales;
  public float[] rotations;
  public boolean enabled;
  /**
   * Value of {@link Gravity}
   */
  public Integer gravity;
  /**
   * Value of {@link Mode}
   */
  public Integer mode;
  /**
   * Fields 1729 and 196883 are tracked by null rather than by a presence bit.
   */
  public Detail detail;
  public Overlay overlay;

  public Adjustments() {
    this.presence = 0;
    this.name = "";
    this.description = "";
    this.brightness = 0.0F;
    this.contrast = 0.0F;
    this.weights = WireFormatNano.EMPTY_FLOAT_ARRAY;
    // These enum defaults are not written out unless mergeFrom, or the caller, also sets bit 0x10
    // or 0x80.
    this.gravity = Gravity.BOTTOM.value;
    this.radius = 0.0F;
    this.offsets = WireFormatNano.EMPTY_FLOAT_ARRAY;
    this.scales = WireFormatNano.EMPTY_FLOAT_ARRAY;
    this.rotations = WireFormatNano.EMPTY_FLOAT_ARRAY;
    this.enabled = false;
    this.mode = Mode.MAGNET.value;
    this.detail = null;
    this.overlay = null;
    this.unknownFieldData = null;
    // -1 marks the serialized size as not yet computed.
    this.cachedSize = -1;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      // A tag packs the field number and wire type as (field << 3) | type; 0 means the input has
      // ended.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        case 10:
          this.name = input.readString();
          this.presence = (0x1 | this.presence);
          continue;
        case 18:
          this.description = input.readString();
          this.presence = (0x2 | this.presence);
          continue;
        // Tag 29 is field 3 with wire type 5 (3 << 3 | 5): a 4-byte little-endian value
        // reinterpreted as a float.
        case 29:
          this.brightness = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.presence = (0x4 | this.presence);
          continue;
        case 37:
          this.contrast = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.presence = (0x8 | this.presence);
          continue;
        // Field 5 in packed form (5 << 3 | 2): a byte length and then raw floats, appended after
        // any values already held, so repeated occurrences concatenate.
        case 42: {
          // packed floats
          int length = input.readRawVarint32();
          // Reads are held to the payload length until popLimit restores the outer limit, so a
          // length that does not match the floats cannot consume the following fields.
          int limit = input.pushLimit(length);
          // Each float takes 4 bytes; e.g. length 12 with 2 weights already held gives a 5-element
          // array, with the 3 new values read into indices 2 to 4.
          int count = length / 4;
          float[] values = this.weights;
          int m;
          if (values == null) {
            m = 0;
          } else {
            m = values.length;
          }
          values = new float[count + m];
          if (m != 0) {
            System.arraycopy(this.weights, 0, values, 0, m);
          }
          for (int n = m; n < values.length; ++n) {
            values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
          }
          this.weights = values;
          input.popLimit(limit);
          continue;
        }
        // Field 5 sent as one element per tag, with wire type 5.
        case 45: {
          // unpacked floats, one tag each
          int count = WireFormatNano.getRepeatedFieldArrayLength(input, 45);
          float[] values = this.weights;
          int n;
          if (values == null) {
            n = 0;
          } else {
            n = values.length;
          }
          values = new float[count + n];
          if (n != 0) {
            System.arraycopy(this.weights, 0, values, 0, n);
          }
          // Every element but the last is followed by its repeated tag, which readTag consumes.
          // The last is read without touching the next tag, so the outer loop reads it. E.g. three
          // entries: two values each followed by a tag skip, then the final value.
          for (; n < values.length - 1; ++n) {
            values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
            input.readTag();
          }
          values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.weights = values;
          continue;
        }
        case 53:
          this.radius = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.presence = (0x20 | this.presence);
          continue;
        // Fields 7, 8 and 9 (offsets, scales, rotations) repeat the same packed and one-per-tag
        // handling as field 5, with tags 58/61, 66/69 and 74/77.
        case 58: {
          int length = input.readRawVarint32();
          int limit = input.pushLimit(length);
          int count = length / 4;
          float[] values = this.offsets;
          int m;
          if (values == null) {
            m = 0;
          } else {
            m = values.length;
          }
          values = new float[count + m];
          if (m != 0) {
            System.arraycopy(this.offsets, 0, values, 0, m);
          }
          for (int n = m; n < values.length; ++n) {
            values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
          }
          this.offsets = values;
          input.popLimit(limit);
          continue;
        }
        case 61: {
          int count = WireFormatNano.getRepeatedFieldArrayLength(input, 61);
          float[] values = this.offsets;
          int n;
          if (values == null) {
            n = 0;
          } else {
            n = values.length;
          }
          values = new float[count + n];
          if (n != 0) {
            System.arraycopy(this.offsets, 0, values, 0, n);
          }
          for (; n < values.length - 1; ++n) {
            values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
            input.readTag();
          }
          values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.offsets = values;
          continue;
        }
        case 66: {
          int length = input.readRawVarint32();
          int limit = input.pushLimit(length);
          int count = length / 4;
          float[] values = this.scales;
          int m;
          if (values == null) {
            m = 0;
          } else {
            m = values.length;
          }
          values = new float[count + m];
          if (m != 0) {
            System.arraycopy(this.scales, 0, values, 0, m);
          }
          for (int n = m; n < values.length; ++n) {
            values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
          }
          this.scales = values;
          input.popLimit(limit);
          continue;
        }
        case 69: {
          int count = WireFormatNano.getRepeatedFieldArrayLength(input, 69);
          float[] values = this.scales;
          int n;
          if (values == null) {
            n = 0;
          } else {
            n = values.length;
          }
          values = new float[count + n];
          if (n != 0) {
            System.arraycopy(this.scales, 0, values, 0, n);
          }
          for (; n < values.length - 1; ++n) {
            values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
            input.readTag();
          }
          values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.scales = values;
          continue;
        }
        case 74: {
          int length = input.readRawVarint32();
          int limit = input.pushLimit(length);
          int count = length / 4;
          float[] values = this.rotations;
          int m;
          if (values == null) {
            m = 0;
          } else {
            m = values.length;
          }
          values = new float[count + m];
          if (m != 0) {
            System.arraycopy(this.rotations, 0, values, 0, m);
          }
          for (int n = m; n < values.length; ++n) {
            values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
          }
          this.rotations = values;
          input.popLimit(limit);
          continue;
        }
        case 77: {
          int count = WireFormatNano.getRepeatedFieldArrayLength(input, 77);
          float[] values = this.rotations;
          int n;
          if (values == null) {
            n = 0;
          } else {
            n = values.length;
          }
          values = new float[count + n];
          if (n != 0) {
            System.arraycopy(this.rotations, 0, values, 0, n);
          }
          for (; n < values.length - 1; ++n) {
            values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
            input.readTag();
          }
          values[n] = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.rotations = values;
          continue;
        }
        // Tag 80 is field 10 as a varint bool.
        case 80:
          this.enabled = input.readBool();
          this.presence = (0x40 | this.presence);
          continue;
        // Tag 88 is field 11 as a varint; only 0 to 2 are accepted. Rewinding to before the varint
        // lets storeUnknownField keep its raw bytes, and gravity and its bit stay unchanged.
        case 88: {
          int position = input.getPosition();
          int value = input.readInt32();
          if (value != 0 && value != 1 && value != 2) {
            // values outside the enum go to the unknown fields
            input.rewindToPosition(position);
            storeUnknownField(input, tag);
            continue;
          }
          this.gravity = value;
          this.presence = (0x10 | this.presence);
          continue;
        }
        // Tag 96 is field 12 and follows the same rule as field 11, but it accepts 0 to 3.
        case 96: {
          int position = input.getPosition();
          int value = input.readInt32();
          if (value != 0 && value != 1 && value != 2 && value != 3) {
            input.rewindToPosition(position);
            storeUnknownField(input, tag);
            continue;
          }
          this.mode = value;
          this.presence = (0x80 | this.presence);
          continue;
        }
        // Tag 13834 is field 1729 with wire type 2 (1729 << 3 | 2). An existing detail is reused,
        // so a second occurrence merges into it instead of replacing it.
        case 13834:
          if (this.detail == null)
            this.detail = new Detail();
          input.readMessage(this.detail);
          continue;
        // Tag 1575066 is field 196883 with wire type 2, merged into overlay the same way.
        case 1575066:
          if (this.overlay == null)
            this.overlay = new Overlay();
          input.readMessage(this.overlay);
          continue;
        // storeUnknownField returns false on an end-group tag, which ends this message; any other
        // tag is kept and parsing goes on.
        default:
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          continue;
      }
    }
  }

  @Override
  public final int computeSerializedSize() {
    // Starts from the size of the stored unknown fields.
    int i = super.computeSerializedSize();
    if ((0x1 & this.presence) != 0)
      i += CodedOutputByteBufferNano.computeStringSize(1, this.name);
    if ((0x2 & this.presence) != 0)
      i += CodedOutputByteBufferNano.computeStringSize(2, this.description);
    if ((0x4 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(3, 4, i);
    if ((0x8 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(4, 4, i);
    int k;
    if ((this.weights != null) && (this.weights.length > 0)) {
      k = 4 * this.weights.length;
      // Adds the payload bytes, the length varint and one tag byte, since tags 42, 58, 66 and 74
      // each fit in one byte; e.g. 3 weights give 12 + 1 + 1 = 14.
      i += k + CodedOutputByteBufferNano.computeRawVarint32Size(k) + 1;
    }
    if ((0x20 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(6, 4, i);
    if ((this.offsets != null) && (this.offsets.length > 0)) {
      k = 4 * this.offsets.length;
      i += k + CodedOutputByteBufferNano.computeRawVarint32Size(k) + 1;
    }
    if ((this.scales != null) && (this.scales.length > 0)) {
      k = 4 * this.scales.length;
      i += k + CodedOutputByteBufferNano.computeRawVarint32Size(k) + 1;
    }
    if ((this.rotations != null) && (this.rotations.length > 0)) {
      k = 4 * this.rotations.length;
      i += k + CodedOutputByteBufferNano.computeRawVarint32Size(k) + 1;
    }
    if ((0x40 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(10, 1, i);
    // The enums need both their bit and a non-null Integer, because the fields are boxed and can
    // hold null.
    if (((0x10 & this.presence) != 0) && (this.gravity != null))
      i += CodedOutputByteBufferNano.computeInt32Size(11, this.gravity.intValue());
    if (((0x80 & this.presence) != 0) && (this.mode != null))
      i += CodedOutputByteBufferNano.computeInt32Size(12, this.mode.intValue());
    // computeMessageSize covers the tag, the length prefix and the nested message's own size.
    if (this.detail != null)
      i += CodedOutputByteBufferNano.computeMessageSize(1729, this.detail);
    if (this.overlay != null)
      i += CodedOutputByteBufferNano.computeMessageSize(196883, this.overlay);
    return i;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
          throws IOException {
    // The write order must match computeSerializedSize; fields go out in ascending field-number
    // order.
    if ((0x1 & this.presence) != 0)
      output.writeString(1, this.name);
    if ((0x2 & this.presence) != 0)
      output.writeString(2, this.description);
    if ((0x4 & this.presence) != 0)
      output.writeFloat(3, this.brightness);
    if ((0x8 & this.presence) != 0)
      output.writeFloat(4, this.contrast);
    if ((this.weights != null) && (this.weights.length > 0)) {
      int k0 = 4 * this.weights.length;
      // The packed tag is written raw (field 5, wire type 2), followed by the byte length and each
      // float without a tag.
      output.writeRawVarint32(42);
      output.writeRawVarint32(k0);
      for (int i = 0; i < this.weights.length; ++i)
        output.writeFloatNoTag(this.weights[i]);
    }
    if ((0x20 & this.presence) != 0)
      output.writeFloat(6, this.radius);
    if ((this.offsets != null) && (this.offsets.length > 0)) {
      int j0 = 4 * this.offsets.length;
      output.writeRawVarint32(58);
      output.writeRawVarint32(j0);
      for (int j1 = 0; j1 < this.offsets.length; ++j1)
        output.writeFloatNoTag(this.offsets[j1]);
    }
    if ((this.scales != null) && (this.scales.length > 0)) {
      int m = 4 * this.scales.length;
      output.writeRawVarint32(66);
      output.writeRawVarint32(m);
      for (int n = 0; n < this.scales.length; ++n)
        output.writeFloatNoTag(this.scales[n]);
    }
    if ((this.rotations != null) && (this.rotations.length > 0)) {
      int m = 4 * this.rotations.length;
      output.writeRawVarint32(74);
      output.writeRawVarint32(m);
      for (int n = 0; n < this.rotations.length; ++n)
        output.writeFloatNoTag(this.rotations[n]);
    }
    if ((0x40 & this.presence) != 0)
      output.writeBool(10, this.enabled);
    if (((0x10 & this.presence) != 0) && (this.gravity != null))
      output.writeInt32(11, this.gravity.intValue());
    if (((0x80 & this.presence) != 0) && (this.mode != null))
      output.writeInt32(12, this.mode.intValue());
    if (this.detail != null)
      output.writeMessage(1729, this.detail);
    if (this.overlay != null)
      output.writeMessage(196883, this.overlay);
    // Unknown fields kept by mergeFrom are written after all known fields.
    super.writeTo(output);
  }

  @Override
  public final Adjustments clone() {
    try {
      // super.clone copies the fields shallowly. The non-empty arrays and nested messages below
      // are then replaced with copies, while empty arrays and strings stay shared.
      Adjustments copy = (Adjustments) super.clone();
      if ((this.weights != null) && (this.weights.length > 0)) {
        copy.weights = ((float[]) this.weights.clone());
      }
      if ((this.offsets != null) && (this.offsets.length > 0)) {
        copy.offsets = ((float[]) this.offsets.clone());
      }
      if ((this.scales != null) && (this.scales.length > 0)) {
        copy.scales = ((float[]) this.scales.clone());
      }
      if ((this.rotations != null) && (this.rotations.length > 0)) {
        copy.rotations = ((float[]) this.rotations.clone());
      }
      // Nested messages are replaced by the result of their own clone.
      if (this.detail != null)
        copy.detail = this.detail.clone();
      if (this.overlay != null)
        copy.overlay = this.overlay.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so this exception is not expected and is turned into an
      // AssertionError.
      throw new AssertionError(e);
    }
  }
}
