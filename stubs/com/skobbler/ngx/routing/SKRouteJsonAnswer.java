// Stand-in for the Skobbler map SDK: a server route answer (never produced by the stand-in).
package com.skobbler.ngx.routing;

public class SKRouteJsonAnswer {
}
