/*
 * Stores a rectangle tagged with an id and tests points against it.
 */
package com.pelvatro.app.welcomescreen

class MyButtonData(val x_start: Float, val y_start: Float, val x_end: Float, val y_end: Float,
                   val id:Int)
{
    fun isInside(x:Float, y:Float):Boolean
    {
        // x_end is included, but y_end is excluded.
        if((x>=x_start)&&(x<=x_end)&&(y>=y_start)&&(y<y_end))
            return true
        return false
    }
}
