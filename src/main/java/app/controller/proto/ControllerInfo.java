/*
 * Holds a handedness enum (field 1) and a nested ControllerState (field 2), and encodes them in
 * the nano wire format. Handedness presence is bit 0x1 of presenceBits, while the nested message
 * counts as present whenever it is non-null. mergeFrom adds to the current contents instead of
 * resetting them. clone deep-copies the nested ControllerState, so the copy can be changed
 * independently of the original.
 */
package app.controller.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class ControllerInfo extends ExtendableMessageNano<ControllerInfo> implements Cloneable {

  // One bit per optional scalar field that has been set.
  public int presenceBits = 0;

  /**
   * Accepted values when parsing are 0 and 1. It is written only when bit 0x1 of presenceBits is
   * set, whatever its value.
   */
  public int handedness = 0;

  public ControllerState controller = null;

  public ControllerInfo() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if ((presenceBits & 0x00000001) != 0) {
      output.writeInt32(1, handedness);
    }
    if (controller != null) {
      output.writeMessage(2, controller);
    }
    super.writeTo(output);
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if ((presenceBits & 0x00000001) != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, handedness);
    }
    if (controller != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, controller);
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
        // Values outside 0..1 throw inside the try. The catch rewinds to the saved position and
        // keeps the raw field as unknown data, leaving handedness and its bit untouched. For
        // example, a value of 2 is preserved for re-serialization but never appears in handedness.
        case 8:
          {
            int savedHandednessPos = input.getPosition();
            try {
              int value = input.readInt32();
              if (value < 0 || value > 1) {
                throw new IllegalArgumentException(
                    new StringBuilder(42)
                        .append(value)
                        .append(" is not a valid enum Handedness")
                        .toString());
              }
              handedness = value;
              presenceBits |= 0x00000001;
            } catch (IllegalArgumentException e) {
              // Unknown enum value: rewind and keep it as an unknown field.
              input.rewindToPosition(savedHandednessPos);
              storeUnknownField(input, tag);
            }
            break;
          }
        // Tag 18 is field 2, length-delimited (2 << 3 | 2). readMessage merges into the existing
        // instance, so two occurrences of field 2 combine instead of the second replacing the
        // first.
        case 18:
          {
            if (controller == null) {
              controller = new ControllerState();
            }
            input.readMessage(controller);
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
  public final ControllerInfo clone() {
    ControllerInfo copy;
    try {
      copy = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    // Replaces the reference copied by super.clone with a separate clone of the nested state.
    if (controller != null) {
      copy.controller = controller.clone();
    }
    return copy;
  }
}
