package com.google.api.a.b.b;

/** Stand-in for google-http-client's NetHttpTransport (see com.google.api.a.b.w). */
public class c extends com.google.api.a.b.w {
}
