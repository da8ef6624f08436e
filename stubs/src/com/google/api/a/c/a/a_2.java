package com.google.api.a.c.a;

/** Stand-in for google-http-client's JSON factory (GsonFactory); the Drive stand-in needs no JSON. */
public class a_2 {
}
