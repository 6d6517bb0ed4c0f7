/*
 * Moves a 2D point in place by offset, scale and rotation amounts held in fields. The set methods
 * fill those fields either from SyncCallbacks curves evaluated at a time or from the splines of
 * PrimitiveWrapperMapFactory objects, and transform then applies them to one point. A null curve
 * or motion leaves the matching field at its previous value.
 */
package animation;

public class PointTransform {
    float offsetX;
    float offsetY;
    float scaleX;
    float scaleY;
    float rotationOffset;
    float rotation;

    public void transform(float StartX, float StartY, int width, int height, float[] point) {
        float OX = point[0];
        float OY = point[1];
        // Maps StartX and StartY from the 0..1 range to -1..1. A point at 0.5 is not moved by
        // scale, and 0.75 gives 0.5, so it moves by half of scaleX.
        float vx = (StartX - 0.5f) * 2;
        float vy = (StartY - 0.5f) * 2;
        OX += offsetX;
        OY += offsetY;
        OX += vx * scaleX;
        OY += vy * scaleY;
        float spin = (float) Math.toRadians(rotationOffset);
        float _rotation = (float) Math.toRadians(rotation);
        // The rotation term is the vector (tx, ty), sized by width and height, turned by
        // rotationOffset degrees and multiplied by rotation in radians, so a rotation of 0 adds
        // nothing.
        float tx = -vx * width;
        float ty = vy * height;
        OX += _rotation * (float) (tx * Math.sin(spin) - ty * Math.cos(spin));
        OY += _rotation * (float) (-tx * Math.cos(spin) - ty * Math.sin(spin));
        point[0] = OX;
        point[1] = OY;
    }

    public void reset() {
        // rotationOffset is not cleared here, so it keeps its last value.
        offsetX = offsetY = scaleX = scaleY = rotation = 0;
    }

    public void setRotation(SyncCallbacks curve1, float rotation) {
        if (curve1 != null) {
            this.rotation = curve1.evaluate(rotation);
        }
    }

    public void setRotationFrom(PrimitiveWrapperMapFactory motion, float time) {
        if (motion != null) {
            rotation = (float) motion.spline.valueAt(time, 0);
            // rotation takes the spline's value and rotationOffset takes its slope, both at the
            // same time.
            rotationOffset = (float) motion.spline.slopeAt(time, 0);
        }
    }

    public void setScale(SyncCallbacks curveX, SyncCallbacks curveY, float time) {
        if (curveX != null) {
            scaleX = curveX.evaluate(time);
        }

        if (curveY != null) {
            scaleY = curveY.evaluate(time);
        }

    }

    public void setScaleFrom(PrimitiveWrapperMapFactory motionX, PrimitiveWrapperMapFactory motionY, float time) {
        if (motionX != null) {
            scaleX = (float) motionX.spline.valueAt(time, 0);
        }

        if (motionY != null) {
            scaleY = (float) motionY.spline.valueAt(time, 0);
        }

    }

    public void setOffset(SyncCallbacks curve1, SyncCallbacks curve2, float position) {
        if (curve1 != null) {
            offsetX = curve1.evaluate(position);
        }

        if (curve2 != null) {
            offsetY = curve2.evaluate(position);
        }

    }

    public void setOffsetFrom(PrimitiveWrapperMapFactory motion1, PrimitiveWrapperMapFactory motion2, float position) {
        if (motion1 != null) {
            offsetX = (float) motion1.spline.valueAt(position, 0);
        }

        if (motion2 != null) {
            offsetY = (float) motion2.spline.valueAt(position, 0);
        }

    }

}
