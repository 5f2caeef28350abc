package app.controller.proto;

import app.common.FieldSizes;
import app.controller.Gravity;
import app.controller.Mode;
import c.d.d.c.b.e3;
import c.d.d.c.b.f3;
import c.d.d.c.b.g3;
import c.d.d.c.b.h3;
import c.d.d.c.b.m3;
import c.d.d.c.b.o3;

public final class Adjustments extends h3<Adjustments> implements Cloneable {
  /**
   * Bits of the optional fields that have been set
   */
  public int presence;
  public String name;
  public String description;
  public float brightness;
  public float contrast;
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
  public Detail detail;
  public Overlay overlay;

  public Adjustments() {
    this.presence = 0;
    this.name = "";
    this.description = "";
    this.brightness = 0.0F;
    this.contrast = 0.0F;
    this.weights = o3.b;
    this.gravity = Gravity.BOTTOM.value;
    this.radius = 0.0F;
    this.offsets = o3.b;
    this.scales = o3.b;
    this.rotations = o3.b;
    this.enabled = false;
    this.mode = Mode.MAGNET.value;
    this.detail = null;
    this.overlay = null;
    this.g = null;
    this.f = -1;
  }

  @Override
  public final m3 a(e3 input) {
    while (true) {
      int tag = input.a();
      switch (tag) {
        case 0:
          return this;
        case 10:
          this.name = input.c();
          this.presence = (0x1 | this.presence);
          continue;
        case 18:
          this.description = input.c();
          this.presence = (0x2 | this.presence);
          continue;
        case 29:
          this.brightness = Float.intBitsToFloat(input.f());
          this.presence = (0x4 | this.presence);
          continue;
        case 37:
          this.contrast = Float.intBitsToFloat(input.f());
          this.presence = (0x8 | this.presence);
          continue;
        case 42: {
          // packed floats
          int length = input.d();
          int limit = input.c(length);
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
            values[n] = Float.intBitsToFloat(input.f());
          }
          this.weights = values;
          input.h = limit;
          input.j();
          continue;
        }
        case 45: {
          // unpacked floats, one tag each
          int count = o3.a(input, 45);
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
          for (; n < values.length - 1; ++n) {
            values[n] = Float.intBitsToFloat(input.f());
            input.a();
          }
          values[n] = Float.intBitsToFloat(input.f());
          this.weights = values;
          continue;
        }
        case 53:
          this.radius = Float.intBitsToFloat(input.f());
          this.presence = (0x20 | this.presence);
          continue;
        case 58: {
          int length = input.d();
          int limit = input.c(length);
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
            values[n] = Float.intBitsToFloat(input.f());
          }
          this.offsets = values;
          input.h = limit;
          input.j();
          continue;
        }
        case 61: {
          int count = o3.a(input, 61);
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
            values[n] = Float.intBitsToFloat(input.f());
            input.a();
          }
          values[n] = Float.intBitsToFloat(input.f());
          this.offsets = values;
          continue;
        }
        case 66: {
          int length = input.d();
          int limit = input.c(length);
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
            values[n] = Float.intBitsToFloat(input.f());
          }
          this.scales = values;
          input.h = limit;
          input.j();
          continue;
        }
        case 69: {
          int count = o3.a(input, 69);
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
            values[n] = Float.intBitsToFloat(input.f());
            input.a();
          }
          values[n] = Float.intBitsToFloat(input.f());
          this.scales = values;
          continue;
        }
        case 74: {
          int length = input.d();
          int limit = input.c(length);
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
            values[n] = Float.intBitsToFloat(input.f());
          }
          this.rotations = values;
          input.h = limit;
          input.j();
          continue;
        }
        case 77: {
          int count = o3.a(input, 77);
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
            values[n] = Float.intBitsToFloat(input.f());
            input.a();
          }
          values[n] = Float.intBitsToFloat(input.f());
          this.rotations = values;
          continue;
        }
        case 80:
          this.enabled = input.b();
          this.presence = (0x40 | this.presence);
          continue;
        case 88: {
          this.presence = (0x10 | this.presence);
          int position = input.h();
          int value = input.d();
          if (value != 0 && value != 1 && value != 2) {
            // values outside the enum go to the unknown fields
            input.a(position, input.g);
            a(input, tag);
            continue;
          }
          this.gravity = value;
          this.presence = (0x10 | this.presence);
          continue;
        }
        case 96: {
          this.presence = (0x80 | this.presence);
          int position = input.h();
          int value = input.d();
          if (value != 0 && value != 1 && value != 2 && value != 3) {
            input.a(position, input.g);
            a(input, tag);
            continue;
          }
          this.mode = value;
          this.presence = (0x80 | this.presence);
          continue;
        }
        case 13834:
          if (this.detail == null)
            this.detail = new Detail();
          input.a(this.detail);
          continue;
        case 1575066:
          if (this.overlay == null)
            this.overlay = new Overlay();
          input.a(this.overlay);
          continue;
        default:
          if (!super.a(input, tag)) {
            return this;
          }
          continue;
      }
    }
  }

  @Override
  public final int a() {
    int i = super.a();
    if ((0x1 & this.presence) != 0)
      i += f3.b(1, this.name);
    if ((0x2 & this.presence) != 0)
      i += f3.b(2, this.description);
    if ((0x4 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(3, 4, i);
    if ((0x8 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(4, 4, i);
    int k;
    if ((this.weights != null) && (this.weights.length > 0)) {
      k = 4 * this.weights.length;
      i += k + f3.e(k) + 1;
    }
    if ((0x20 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(6, 4, i);
    if ((this.offsets != null) && (this.offsets.length > 0)) {
      k = 4 * this.offsets.length;
      i += k + f3.e(k) + 1;
    }
    if ((this.scales != null) && (this.scales.length > 0)) {
      k = 4 * this.scales.length;
      i += k + f3.e(k) + 1;
    }
    if ((this.rotations != null) && (this.rotations.length > 0)) {
      k = 4 * this.rotations.length;
      i += k + f3.e(k) + 1;
    }
    if ((0x40 & this.presence) != 0)
      i = FieldSizes.addFixedFieldSize(10, 1, i);
    if (((0x10 & this.presence) != 0) && (this.gravity != null))
      i += f3.b(11, this.gravity.intValue());
    if (((0x80 & this.presence) != 0) && (this.mode != null))
      i += f3.b(12, this.mode.intValue());
    if (this.detail != null)
      i += f3.b(1729, this.detail);
    if (this.overlay != null)
      i += f3.b(196883, this.overlay);
    return i;
  }

  @Override
  public final void a(f3 output)
          throws g3 {
    if ((0x1 & this.presence) != 0)
      output.a(1, this.name);
    if ((0x2 & this.presence) != 0)
      output.a(2, this.description);
    if ((0x4 & this.presence) != 0)
      output.a(3, this.brightness);
    if ((0x8 & this.presence) != 0)
      output.a(4, this.contrast);
    if ((this.weights != null) && (this.weights.length > 0)) {
      int k0 = 4 * this.weights.length;
      output.a(42);
      output.a(k0);
      for (int i = 0; i < this.weights.length; ++i)
        output.a(this.weights[i]);
    }
    if ((0x20 & this.presence) != 0)
      output.a(6, this.radius);
    if ((this.offsets != null) && (this.offsets.length > 0)) {
      int j0 = 4 * this.offsets.length;
      output.a(58);
      output.a(j0);
      for (int j1 = 0; j1 < this.offsets.length; ++j1)
        output.a(this.offsets[j1]);
    }
    if ((this.scales != null) && (this.scales.length > 0)) {
      int m = 4 * this.scales.length;
      output.a(66);
      output.a(m);
      for (int n = 0; n < this.scales.length; ++n)
        output.a(this.scales[n]);
    }
    if ((this.rotations != null) && (this.rotations.length > 0)) {
      int m = 4 * this.rotations.length;
      output.a(74);
      output.a(m);
      for (int n = 0; n < this.rotations.length; ++n)
        output.a(this.rotations[n]);
    }
    if ((0x40 & this.presence) != 0)
      output.a(10, this.enabled);
    if (((0x10 & this.presence) != 0) && (this.gravity != null))
      output.a(11, this.gravity.intValue());
    if (((0x80 & this.presence) != 0) && (this.mode != null))
      output.a(12, this.mode.intValue());
    if (this.detail != null)
      output.a(1729, this.detail);
    if (this.overlay != null)
      output.a(196883, this.overlay);
    super.a(output);
  }

  @Override
  public final Adjustments clone() {
    try {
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
      if (this.detail != null)
        copy.detail = this.detail.clone();
      if (this.overlay != null)
        copy.overlay = this.overlay.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
