package app.controller;

public enum ControllerConfigurationType {
  GVR_CONTROLLER_CONFIGURATION_UNKNOWN(0);

  public final Integer value;

  ControllerConfigurationType(int value) {
    this.value = value;
  }
}
