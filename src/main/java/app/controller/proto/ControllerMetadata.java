package app.controller.proto;

import app.common.proto.MetadataExtension;
import c.d.d.c.b.e3;
import c.d.d.c.b.f3;
import c.d.d.c.b.g3;
import c.d.d.c.b.h3;
import c.d.d.c.b.m3;

public final class ControllerMetadata extends h3<ControllerMetadata> implements Cloneable {

  public String name = null;

  public MetadataExtension extension = null;

  public ControllerMetadata() {
    g = null;
    f = -1;
  }

  @Override
  public final void a(f3 output) throws g3 {
    if (name != null) {
      output.a(1, name);
    }
    if (extension != null) {
      output.a(2, extension);
    }
    super.a(output);
  }

  @Override
  public final int a() {
    int size = super.a();
    if (name != null) {
      size += f3.b(1, name);
    }
    if (extension != null) {
      size += f3.b(2, extension);
    }
    return size;
  }

  @Override
  public final m3 a(e3 input) {
    while (true) {
      int tag = input.a();
      switch (tag) {
        case 0:
          return this;
        case 10:
          {
            name = input.c();
            break;
          }
        case 18:
          {
            if (extension == null) {
              extension = new MetadataExtension();
            }
            input.a(extension);
            break;
          }
        default:
          {
            if (!super.a(input, tag)) {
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
    if (extension != null) {
      copy.extension = extension.clone();
    }
    return copy;
  }
}
