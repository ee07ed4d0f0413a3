/*
 * Computes star positions from a fixed centre, a base radius and an age, with no other state, so
 * callers can build a new instance every tick. Five big stars sit evenly on a circle in the XY
 * plane around the centre, and three small stars circle each big one with a slight z wobble. From
 * age 80 on, both radii shrink linearly to zero at age 100 while both spins speed up.
 */
package chrono.particle;

import org.joml.Vector3f;

public class StarOrbitRig {
    private final Vector3f center;
    private final float baseRadius;
    private final int age;

    public StarOrbitRig(double x, double y, double z, float baseRadius, int age) {
        this.center = new Vector3f((float)x, (float)y, (float)z);
        this.baseRadius = baseRadius;
        this.age = age;
    }

    private float getCurrentRadius() {
        if (age < 80) return baseRadius;
        // Example: age 90 gives half of baseRadius, and age 100 gives 0.
        return baseRadius * (1.0f - (age - 80) / 20.0f);
    }

    private float getGlobalRotation() {
        if (age < 80) return age * 0.05f;
        // The rotation is continuous at age 80, where 80 × 0.05 = 4.0. After that it grows by 0.2
        // per tick, four times the earlier rate.
        return 4.0f + (age - 80) * 0.2f;
    }

    public Vector3f getBigStarPosition(int index) {
        float currentRadius = getCurrentRadius();
        float globalRot = getGlobalRotation();

        // A spacing of 0.4π, i.e. 72°, spreads index 0–4 evenly around the circle.
        float angle = index * (float)(Math.PI * 0.4) + globalRot;

        return new Vector3f(
                center.x + (float)Math.cos(angle) * currentRadius,
                center.y + (float)Math.sin(angle) * currentRadius,
                center.z
        );
    }

    public Vector3f getSmallStarPosition(Vector3f parentPos, int index) {
        float childRot = age * 0.15f;
        // After age 80 the child spin gains an extra 0.3 per tick, making 0.45 per tick in total.
        if (age >= 80) childRot += (age - 80) * 0.3f;

        // Shrinks on the same 80–100 schedule as getCurrentRadius, for example to 0.2 at age 90.
        float currentOrbit = age < 80 ? 0.4f : 0.4f * (1.0f - (age - 80) / 20.0f);

        // The three children sit 120° apart. The z offset uses half the angle, with an amplitude
        // of a quarter of the orbit, which is 0.1 before age 80.
        float angle = index * (float)(Math.PI * 2.0 / 3.0) + childRot;

        return new Vector3f(
                parentPos.x + (float)Math.cos(angle) * currentOrbit,
                parentPos.y + (float)Math.sin(angle) * currentOrbit,
                parentPos.z + (float)Math.sin(angle * 0.5f) * (currentOrbit * 0.25f)
        );
    }
}
