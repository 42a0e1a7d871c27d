package com.callalin.pub.bar;

/**
 * A path of the patch servers; its toString() is the path put into the request URL.
 */
interface Endpoint {
}
