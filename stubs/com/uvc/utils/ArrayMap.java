// Stand-in for the host framework's ArrayMap (com.uvc.utils): a plain object-to-object map.
package com.uvc.utils;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class ArrayMap extends HashMap {
}
