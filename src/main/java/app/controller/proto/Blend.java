/*
 * Holds a blend-mode enum and a strength float and converts them to and from the nano protocol
 * buffer wire format. Each parsed value sets a presence bit that decides whether it is sized and
 * written. Unknown tags, and enum values other than 0 and 1, are kept as unknown fields and
 * written back after the known ones.
 */
package app.controller.proto;

import app.common.FieldSizes;
import app.controller.VignetteCondition;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class Blend extends ExtendableMessageNano<Blend> implements Cloneable {
  /**
   * Bits of the optional fields that have been set
   */
  public int presence;
  /**
   * Value of {@link VignetteCondition}
   */
  public Integer blendMode;
  public float strength;

  public Blend() {
    this.presence = 0;
    this.blendMode = VignetteCondition.NO_VIGNETTE_CONDITION.value;
    this.strength = 0.0F;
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
        // Tag 16 is field 2 as a varint (2 << 3 | 0). Rewinding before storeUnknownField keeps the
        // original bytes of a rejected value.
        case 16: {
          int position = input.getPosition();
          int value = input.readInt32();
          if (value != 0 && value != 1) {
            // values outside the enum go to the unknown fields
            input.rewindToPosition(position);
            storeUnknownField(input, i);
            continue;
          }
          this.blendMode = value;
          this.presence = (0x1 | this.presence);
          continue;
        }
        // Tag 29 is field 3 with wire type 5, a little-endian float.
        case 29:
          this.strength = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.presence = (0x2 | this.presence);
          continue;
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
    // Both the set bit and a non-null boxed value are needed, matching the test in writeTo.
    if (((0x1 & this.presence) != 0) && (this.blendMode != null))
      i += CodedOutputByteBufferNano.computeInt32Size(2, this.blendMode.intValue());
    if ((0x2 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(3, 4, i);
    return i;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
          throws IOException {
    if (((0x1 & this.presence) != 0) && (this.blendMode != null))
      output.writeInt32(2, this.blendMode.intValue());
    if ((0x2 & this.presence) != 0)
      output.writeFloat(3, this.strength);
    // Unknown fields are written after the known ones.
    super.writeTo(output);
  }

  @Override
  public final Blend clone() {
    try {
      return (Blend) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
