package com.qihoo.smarthome.sweeper.entity;

/** The robot's error-state reply (21010); only logged. */
public class ErrorState {
}
