// Stand-in for the host framework's ArrayMap (com.uvc.utils): a plain object-to-object map.
package com.uvc.utils;

import java.util.HashMap;

public class ArrayMap extends HashMap<Object, Object> {
}
