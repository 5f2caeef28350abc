package app.controller;

/**
 * Controller profile message, kept in its wire form.
 */
public final class ControllerProfile {

  private final byte[] bytes;

  private ControllerProfile(byte[] bytes) {
    this.bytes = bytes;
  }

  public static ControllerProfile parseFrom(byte[] bytes) {
    return new ControllerProfile(bytes);
  }

  public byte[] toByteArray() {
    return bytes;
  }

  /**
   * Merges {@code other} into this message: parsing two concatenated encodings merges them.
   */
  public ControllerProfile mergeFrom(ControllerProfile other) {
    byte[] merged = new byte[bytes.length + other.bytes.length];
    System.arraycopy(bytes, 0, merged, 0, bytes.length);
    System.arraycopy(other.bytes, 0, merged, bytes.length, other.bytes.length);
    return new ControllerProfile(merged);
  }
}
