package app.controller.proto;

import app.common.FieldSizes;
import app.controller.VignetteCondition;
import c.d.d.c.b.e3;
import c.d.d.c.b.f3;
import c.d.d.c.b.g3;
import c.d.d.c.b.h3;
import c.d.d.c.b.m3;

public final class Blend extends h3<Blend> implements Cloneable {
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
    this.g = null;
    this.f = -1;
  }

  @Override
  public final m3 a(e3 input) {
    while (true) {
      int i = input.a();
      switch (i) {
        case 0:
          return this;
        case 16: {
          this.presence = (0x1 | this.presence);
          int position = input.h();
          int value = input.d();
          if (value != 0 && value != 1) {
            // values outside the enum go to the unknown fields
            input.a(position, input.g);
            a(input, i);
            continue;
          }
          this.blendMode = value;
          this.presence = (0x1 | this.presence);
          continue;
        }
        case 29:
          this.strength = Float.intBitsToFloat(input.f());
          this.presence = (0x2 | this.presence);
          continue;
        default:
          if (!super.a(input, i)) {
            return this;
          }
          continue;
      }
    }
  }

  @Override
  public final int a() {
    int i = super.a();
    if (((0x1 & this.presence) != 0) && (this.blendMode != null))
      i += f3.b(2, this.blendMode.intValue());
    if ((0x2 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(3, 4, i);
    return i;
  }

  @Override
  public final void a(f3 output)
          throws g3 {
    if (((0x1 & this.presence) != 0) && (this.blendMode != null))
      output.a(2, this.blendMode.intValue());
    if ((0x2 & this.presence) != 0)
      output.a(3, this.strength);
    super.a(output);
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
