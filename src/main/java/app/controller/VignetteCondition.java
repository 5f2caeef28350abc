package app.controller;

public enum VignetteCondition {
  NO_VIGNETTE_CONDITION(0);

  public final Integer value;

  VignetteCondition(int value) {
    this.value = value;
  }
}
