package app.controller;

public enum Mode {
  MAGNET(0);

  public final Integer value;

  Mode(int value) {
    this.value = value;
  }
}
