/*
 * Holds a controller state snapshot and encodes it in the nano wire format. The snapshot has
 * twelve boolean flags, an enum status, nested pose and config messages, and a profile carried as
 * a bytes field. Each boolean and the status own one bit in presenceBits; mergeFrom sets the bit,
 * and writeTo and computeSerializedSize test it. The three object fields count as present when
 * non-null. mergeFrom routes every failure through sneakyThrow, so exceptions reach the caller
 * unwrapped. clone deep-copies pose and config but shares the profile.
 */
package app.controller.proto;

import app.common.FieldSizes;
import app.controller.ControllerProfile;
import app.controller.ControllerStatus;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class ControllerState extends ExtendableMessageNano<ControllerState> implements Cloneable {

  // One bit per optional scalar field that has been set.
  public int presenceBits = 0;

  public boolean isConnected = false;

  public boolean isTracking = false;

  public boolean touchpadPressed = false;

  public boolean triggerPressed = false;

  public boolean gripPressed = false;

  public boolean menuPressed = false;

  public boolean homePressed = false;

  public boolean appButtonPressed = false;

  public boolean isCharging = false;

  /**
   * Field 10 has no presence bit. Fields 1 to 9 use bit 1 << (n - 1), and fields 11 to 14 use 1 <<
   * (n - 2); for example isCalibrated, field 14, uses 1 << 12 = 0x1000.
   */
  public PoseData pose = null;

  public boolean isAwake = false;

  /**
   * Parsing accepts only 0 to 2. The value is written only when bit 0x400 is set and it is
   * non-null.
   */
  public Integer status = ControllerStatus.NONE.value;

  public boolean isSupported = false;

  public boolean isCalibrated = false;

  public ControllerConfig config = null;

  /**
   * Kept as an object but carried on the wire as length-delimited bytes field 16 holding its own
   * serialization. writeTo and computeSerializedSize each call toByteArray, so a single write
   * serializes it twice.
   */
  public ControllerProfile lastProfile = null;

  public ControllerState() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if ((presenceBits & 0x00000001) != 0) {
      output.writeBool(1, isConnected);
    }
    if ((presenceBits & 0x00000002) != 0) {
      output.writeBool(2, isTracking);
    }
    if ((presenceBits & 0x00000004) != 0) {
      output.writeBool(3, touchpadPressed);
    }
    if ((presenceBits & 0x00000008) != 0) {
      output.writeBool(4, triggerPressed);
    }
    if ((presenceBits & 0x00000010) != 0) {
      output.writeBool(5, gripPressed);
    }
    if ((presenceBits & 0x00000020) != 0) {
      output.writeBool(6, menuPressed);
    }
    if ((presenceBits & 0x00000040) != 0) {
      output.writeBool(7, homePressed);
    }
    if ((presenceBits & 0x00000080) != 0) {
      output.writeBool(8, appButtonPressed);
    }
    if ((presenceBits & 0x00000100) != 0) {
      output.writeBool(9, isCharging);
    }
    if (pose != null) {
      output.writeMessage(10, pose);
    }
    if ((presenceBits & 0x00000200) != 0) {
      output.writeBool(11, isAwake);
    }
    if (((presenceBits & 0x00000400) != 0 && status != null)) {
      output.writeInt32(12, status);
    }
    if ((presenceBits & 0x00000800) != 0) {
      output.writeBool(13, isSupported);
    }
    if ((presenceBits & 0x00001000) != 0) {
      output.writeBool(14, isCalibrated);
    }
    if (config != null) {
      output.writeMessage(15, config);
    }
    if (lastProfile != null) {
      output.writeBytes(16, lastProfile.toByteArray());
    }
    super.writeTo(output);
  }

  @Override
  public final int computeSerializedSize() {
    // Each set boolean adds its size through FieldSizes.addFixedFieldSize with a one-byte value
    // width. Every check here must mirror the matching one in writeTo, or the computed size will
    // not match the bytes written.
    int size = super.computeSerializedSize();
    if ((presenceBits & 0x00000001) != 0) {
      size = FieldSizes.addFixedFieldSize(1, 1, size);
    }
    if ((presenceBits & 0x00000002) != 0) {
      size = FieldSizes.addFixedFieldSize(2, 1, size);
    }
    if ((presenceBits & 0x00000004) != 0) {
      size = FieldSizes.addFixedFieldSize(3, 1, size);
    }
    if ((presenceBits & 0x00000008) != 0) {
      size = FieldSizes.addFixedFieldSize(4, 1, size);
    }
    if ((presenceBits & 0x00000010) != 0) {
      size = FieldSizes.addFixedFieldSize(5, 1, size);
    }
    if ((presenceBits & 0x00000020) != 0) {
      size = FieldSizes.addFixedFieldSize(6, 1, size);
    }
    if ((presenceBits & 0x00000040) != 0) {
      size = FieldSizes.addFixedFieldSize(7, 1, size);
    }
    if ((presenceBits & 0x00000080) != 0) {
      size = FieldSizes.addFixedFieldSize(8, 1, size);
    }
    if ((presenceBits & 0x00000100) != 0) {
      size = FieldSizes.addFixedFieldSize(9, 1, size);
    }
    if (pose != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(10, pose);
    }
    if ((presenceBits & 0x00000200) != 0) {
      size = FieldSizes.addFixedFieldSize(11, 1, size);
    }
    if (((presenceBits & 0x00000400) != 0 && status != null)) {
      size += CodedOutputByteBufferNano.computeInt32Size(12, status);
    }
    if ((presenceBits & 0x00000800) != 0) {
      size = FieldSizes.addFixedFieldSize(13, 1, size);
    }
    if ((presenceBits & 0x00001000) != 0) {
      size = FieldSizes.addFixedFieldSize(14, 1, size);
    }
    if (config != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(15, config);
    }
    if (lastProfile != null) {
      size += CodedOutputByteBufferNano.computeBytesSize(16, lastProfile.toByteArray());
    }
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    // Catches every Throwable, including IOException and whatever ControllerProfile.parseFrom
    // throws. sneakyThrow rethrows it as is, so checked exceptions need neither wrapping nor a
    // wider throws clause.
    try {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tags are field << 3 | wire type. Booleans are varints, so field 1 is 8, field 2 is 16,
          // and so on up to field 9 at 72.
          case 8:
            {
              isConnected = input.readBool();
              presenceBits |= 0x00000001;
              break;
            }
          case 16:
            {
              isTracking = input.readBool();
              presenceBits |= 0x00000002;
              break;
            }
          case 24:
            {
              touchpadPressed = input.readBool();
              presenceBits |= 0x00000004;
              break;
            }
          case 32:
            {
              triggerPressed = input.readBool();
              presenceBits |= 0x00000008;
              break;
            }
          case 40:
            {
              gripPressed = input.readBool();
              presenceBits |= 0x00000010;
              break;
            }
          case 48:
            {
              menuPressed = input.readBool();
              presenceBits |= 0x00000020;
              break;
            }
          case 56:
            {
              homePressed = input.readBool();
              presenceBits |= 0x00000040;
              break;
            }
          case 64:
            {
              appButtonPressed = input.readBool();
              presenceBits |= 0x00000080;
              break;
            }
          case 72:
            {
              isCharging = input.readBool();
              presenceBits |= 0x00000100;
              break;
            }
          // Tag 82 is field 10, length-delimited (10 << 3 | 2). The pose is created the first time
          // it is seen, and later occurrences merge into it.
          case 82:
            {
              if (pose == null) {
                pose = new PoseData();
              }
              input.readMessage(pose);
              break;
            }
          case 88:
            {
              isAwake = input.readBool();
              presenceBits |= 0x00000200;
              break;
            }
          // Tag 96 is field 12. Values 0 to 2 set status and bit 0x400. Any other value is rewound
          // and kept as unknown data, leaving status unchanged.
          case 96:
            {
              int savedStatusPos = input.getPosition();
              int valueInt = input.readInt32();
              switch (valueInt) {
                case 0:
                case 1:
                case 2:
                  status = valueInt;
                  presenceBits |= 0x00000400;
                  break;
                default:
                  // Unknown enum value: rewind and keep it as an unknown field.
                  input.rewindToPosition(savedStatusPos);
                  storeUnknownField(input, tag);
                  break;
              }
              break;
            }
          case 104:
            {
              isSupported = input.readBool();
              presenceBits |= 0x00000800;
              break;
            }
          case 112:
            {
              isCalibrated = input.readBool();
              presenceBits |= 0x00001000;
              break;
            }
          // Tag 122 is field 15 (15 << 3 | 2), and it merges into an existing config the same way
          // as pose.
          case 122:
            {
              if (config == null) {
                config = new ControllerConfig();
              }
              input.readMessage(config);
              break;
            }
          // Tag 130 is field 16 (16 << 3 | 2 = 130), the only tag here that needs two varint
          // bytes. The bytes are parsed into a fresh ControllerProfile. If one is already held,
          // the value returned by merging the new one into it becomes lastProfile.
          case 130:
            {
              ControllerProfile profile = ControllerProfile.parseFrom(input.readBytes());
              ControllerProfile previous = lastProfile;
              if (previous != null) {
                // Merge the new message into the one already present.
                profile = previous.mergeFrom(profile);
              }
              lastProfile = profile;
              break;
            }
          default:
            {
              // An end-group tag makes storeUnknownField return false, which ends this message.
              if (!super.storeUnknownField(input, tag)) {
                return this;
              }
              break;
            }
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public final ControllerState clone() {
    ControllerState copy;
    try {
      copy = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    if (pose != null) {
      copy.pose = pose.clone();
    }
    if (config != null) {
      copy.config = config.clone();
    }
    if (lastProfile != null) {
      // Only the reference is copied here, so the clone and the original share one
      // ControllerProfile instance, whereas pose and config each get their own clone.
      copy.lastProfile = lastProfile;
    }
    return copy;
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
    // RuntimeException return type lets callers write throw sneakyThrow(...), and T is inferred as
    // unchecked there, so no throws clause is needed.
    throw (T) thrown;
  }
}
