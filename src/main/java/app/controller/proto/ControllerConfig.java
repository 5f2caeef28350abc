/*
 * Holds one optional enum-valued integer, field 1, and converts it to and from the nano protocol
 * buffer wire format. Presence is tracked in bit 0x1 of presenceBits. mergeFrom sets that bit when
 * it accepts a value, and writeTo and computeSerializedSize emit or count the field only when the
 * bit is set and type is non-null. Assigning type without also setting the bit therefore leaves it
 * out of the output.
 */
package app.controller.proto;

import app.controller.ControllerConfigurationType;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class ControllerConfig extends ExtendableMessageNano<ControllerConfig> implements Cloneable {

  // One bit per optional scalar field that has been set.
  public int presenceBits = 0;

  public Integer type = ControllerConfigurationType.GVR_CONTROLLER_CONFIGURATION_UNKNOWN.value;

  public ControllerConfig() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (((presenceBits & 0x00000001) != 0 && type != null)) {
      output.writeInt32(1, type);
    }
    super.writeTo(output);
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (((presenceBits & 0x00000001) != 0 && type != null)) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, type);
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
        // Tag 8 is field 1 with varint wire type (1 << 3 | 0). Only values 0 through 3 are taken.
        // Any other value is rewound and stored as unknown data, so super.writeTo re-emits it
        // while type and its presence bit stay unchanged.
        case 8:
          {
            int savedTypePos = input.getPosition();
            int valueInt = input.readInt32();
            switch (valueInt) {
              case 0:
              case 1:
              case 2:
              case 3:
                type = valueInt;
                presenceBits |= 0x00000001;
                break;
              default:
                // Unknown enum value: rewind and keep it as an unknown field.
                input.rewindToPosition(savedTypePos);
                storeUnknownField(input, tag);
                break;
            }
            break;
          }
        // storeUnknownField returns false on an end-group tag, which also ends this message; any
        // other unknown tag is kept and the loop continues.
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
  public final ControllerConfig clone() {
    try {
      // There are no nested messages here, so the field-by-field copy from super.clone, including
      // presenceBits, needs no deeper copying.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
