/*
 * Holds an optional name string (field 1) and a nested MetadataExtension message (field 2), and
 * encodes them in the nano wire format. There are no presence bits: a null field is absent, and a
 * non-null one is always written and counted. Parsing adds to the current object, and clone gives
 * the copy its own extension.
 */
package app.controller.proto;

import app.common.proto.MetadataExtension;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class ControllerMetadata extends ExtendableMessageNano<ControllerMetadata> implements Cloneable {

  public String name = null;

  public MetadataExtension extension = null;

  public ControllerMetadata() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (name != null) {
      output.writeString(1, name);
    }
    if (extension != null) {
      output.writeMessage(2, extension);
    }
    super.writeTo(output);
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (name != null) {
      size += CodedOutputByteBufferNano.computeStringSize(1, name);
    }
    if (extension != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, extension);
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
        // Tag 10 is field 1, length-delimited (1 << 3 | 2). A later occurrence overwrites an
        // earlier name.
        case 10:
          {
            name = input.readString();
            break;
          }
        // Tag 18 is field 2. An existing extension is reused, so repeated occurrences merge into
        // it.
        case 18:
          {
            if (extension == null) {
              extension = new MetadataExtension();
            }
            input.readMessage(extension);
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
  public final ControllerMetadata clone() {
    ControllerMetadata copy;
    try {
      copy = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    // Replaces the reference copied by super.clone with the extension's own clone, so edits to the
    // copy's extension do not reach the original.
    if (extension != null) {
      copy.extension = extension.clone();
    }
    return copy;
  }
}
