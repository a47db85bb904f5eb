package com.facebook;

/** Stand-in for the Facebook SDK's Graph response; the code reads the JSON object only. */
public final class GraphResponse {
}
