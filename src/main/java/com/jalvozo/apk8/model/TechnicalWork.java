package com.jalvozo.apk8.model;

/** The splash screen's technical-work state; nothing reads a member of it yet. */
public class TechnicalWork {
}
