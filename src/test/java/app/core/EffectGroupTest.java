/*
 * Checks EffectGroup.tickAll, which ticks each effect, removes finished ones and, for some scene
 * and state pairs, clears the whole list. Also checks Animator.advance, whose frame steps depend
 * on the animator's kind.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EffectGroup's tick and clear rules, and Animator's frame steps.
 */
public class EffectGroupTest {
    @BeforeClass
    public static void device() throws Exception {
        Device.init();
    }

    /** A kind-0 effect (one frame per tick) that is finished after this many ticks. */
    private static Drawable effect(int ticks) {
        return new Drawable(new Animator(0, 0, 0), ticks);
    }

    @Test
    public void aTickRemovesFinishedEffectsAndTicksTheOneThatMovesIntoTheGap() {
        EffectGroup group = new EffectGroup();
        Drawable first = effect(1);
        Drawable second = effect(1);
        Drawable third = effect(3);
        group.items.addAll(Arrays.asList(first, second, null, third));
        // second moves into first's place and is ticked in the same pass; null entries stay.
        group.tickAll((byte) 0, 0);
        assertEquals(Arrays.asList(null, third), group.items);
        // third needs three ticks: it is still there after the second and goes on the third,
        // leaving only the null entry.
        group.tickAll((byte) 0, 0);
        assertEquals(Arrays.asList(null, third), group.items);
        group.tickAll((byte) 0, 0);
        assertEquals(Arrays.asList((Object) null), group.items);
    }

    @Test
    public void scene0State14AndScene1State0ClearEveryEffect() {
        EffectGroup group = new EffectGroup();
        group.items.addAll(Arrays.asList(effect(9), null));
        // Scene 1 with state 14 and scene 0 with state 0 keep both entries. Scene 0 with state 14
        // empties the list, nulls included, and so does scene 1 with state 0.
        group.tickAll((byte) 1, 14);
        group.tickAll((byte) 0, 0);
        assertEquals(2, group.items.size());
        group.tickAll((byte) 0, 14);
        assertTrue(group.items.isEmpty());
        group.items.addAll(Arrays.asList(effect(9), null));
        group.tickAll((byte) 1, 0);
        assertTrue(group.items.isEmpty());
    }

    @Test
    public void kind0StepsEveryCallKinds1To5EverySecondCallOthersNever() {
        for (int kind = -1; kind <= 6; kind++) {
            Animator a = new Animator(0, 0, kind);
            int[] frames = new int[4];
            for (int i = 0; i < 4; i++) {
                a.advance();
                frames[i] = a.frame;
            }
            // Kind 0 steps on every call (1 to 4). Kinds 1 to 5 step on the second and fourth
            // calls (0, 1, 1, 2). Kinds -1 and 6 stay at 0.
            int[] expected = kind == 0 ? new int[] {1, 2, 3, 4} : kind >= 1 && kind <= 5 ? new int[] {0, 1, 1, 2} : new int[4];
            assertEquals("kind " + kind, Arrays.toString(expected), Arrays.toString(frames));
        }
    }
}
