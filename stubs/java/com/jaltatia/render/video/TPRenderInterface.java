// Stand-in for the TP renderer's TPRenderInterface: what a render output view is.
package com.jaltatia.render.video;

public interface TPRenderInterface {
}
