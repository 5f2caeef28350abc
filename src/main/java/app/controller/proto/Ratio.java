package app.controller.proto;

import app.common.FieldSizes;
import c.d.d.c.b.e3;
import c.d.d.c.b.f3;
import c.d.d.c.b.g3;
import c.d.d.c.b.h3;
import c.d.d.c.b.k3;
import c.d.d.c.b.m3;

public final class Ratio extends h3<Ratio> implements Cloneable {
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
        case 13:
          this.startValue = Float.intBitsToFloat(input.f());
          this.presence = (1 | this.presence);
          continue;
        case 21:
          this.endValue = Float.intBitsToFloat(input.f());
          this.presence = (2 | this.presence);
          continue;
        default:
          if (!super.a(input, i)) {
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
    if (defaults == null)
      synchronized (k3.b) {
        if (defaults == null)
          defaults = new Ratio[0];
      }
    return defaults;
  }

  @Override
  public final int a() {
    int i = super.a();
    if ((0x1 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(1, 4, i);
    if ((0x2 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(2, 4, i);
    return i;
  }

  @Override
  public final void a(f3 output)
          throws g3 {
    if ((0x1 & this.presence) != 0)
      output.a(1, this.startValue);
    if ((0x2 & this.presence) != 0)
      output.a(2, this.endValue);
    super.a(output);
  }

  @Override
  public final Ratio clone() {
    try {
      return (Ratio) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
