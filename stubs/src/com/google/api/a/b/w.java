package com.google.api.a.b;

/**
 * Stand-in for google-http-client's HttpTransport (its obfuscated name isn't called). The Drive
 * stand-in does its work on this machine, so a transport is only handed to Drive.Builder.
 */
public abstract class w {
}
