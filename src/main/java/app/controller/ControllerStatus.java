package app.controller;

public enum ControllerStatus {
  NONE(0);

  public final Integer value;

  ControllerStatus(int value) {
    this.value = value;
  }
}
