package app.controller;

public enum Gravity {
  BOTTOM(0);

  public final Integer value;

  Gravity(int value) {
    this.value = value;
  }
}
