/*
 * Holds a start and an end float, parsed from and written to the nano protocol buffer wire format;
 * presence bits 0x1 and 0x2 decide which of them are written. defaultArray hands out one shared
 * zero-length array.
 */
package app.controller.proto;

import app.common.FieldSizes;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class Ratio extends ExtendableMessageNano<Ratio> implements Cloneable {
  /**
   * volatile so the unlocked check in defaultArray sees a fully built array.
   */
  public static volatile Ratio[] defaults;

  /**
   * Bits of the optional fields that have been set
   */
  public int presence;
  public float startValue;
  public float endValue;

  public Ratio() {
    this.presence = 0;
    this.startValue = 0.0F;
    this.endValue = 0.0F;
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
        // Tags 13 and 21 are fields 1 and 2 with wire type 5, both little-endian floats.
        case 13:
          this.startValue = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.presence = (1 | this.presence);
          continue;
        case 21:
          this.endValue = Float.intBitsToFloat(input.readRawLittleEndian32());
          this.presence = (2 | this.presence);
          continue;
        default:
          if (!super.storeUnknownField(input, i)) {
            return this;
          }
          continue;
      }
    }
  }

  /**
   * Shared empty array, created lazily
   */
  public static Ratio[] defaultArray() {
    // Double-checked: the second test under the runtime's lazy-init lock stops two threads from
    // each creating an array, and later calls skip the lock.
    if (defaults == null)
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (defaults == null)
          defaults = new Ratio[0];
      }
    return defaults;
  }

  @Override
  public final int computeSerializedSize() {
    int i = super.computeSerializedSize();
    if ((0x1 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(1, 4, i);
    if ((0x2 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(2, 4, i);
    return i;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
          throws IOException {
    if ((0x1 & this.presence) != 0)
      output.writeFloat(1, this.startValue);
    if ((0x2 & this.presence) != 0)
      output.writeFloat(2, this.endValue);
    super.writeTo(output);
  }

  @Override
  public final Ratio clone() {
    try {
      // Only primitive fields are declared here, so nothing beyond super.clone needs copying.
      return (Ratio) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
