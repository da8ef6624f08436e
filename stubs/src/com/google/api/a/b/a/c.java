package com.google.api.a.b.a;

/** Stand-in for google-http-client's ApacheHttpTransport (see com.google.api.a.b.w). */
public class c extends com.google.api.a.b.w {
}
