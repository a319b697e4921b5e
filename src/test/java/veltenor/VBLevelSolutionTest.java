package veltenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VBLevelSolutionTest {

	@Test
	public void replayGivesBackTheRecordedKeys() {
		VBLevelSolution recorder = new VBLevelSolution();
		recorder.onTick(true, false, false, false);  // l down
		recorder.onTick(true, false, false, false);  // l held
		recorder.onTick(false, true, false, true);   // r and u down
		recorder.onTick(false, false, false, false); // all up: the last state closes the recording

		VBLevelSolution player = new VBLevelSolution(recorder.getData());
		// replayed as {u, d, r, l}
		assertArrayEquals(new boolean[] {false, false, false, true}, player.onTick());
		assertArrayEquals(new boolean[] {false, false, false, true}, player.onTick());
		assertArrayEquals(new boolean[] {true, false, true, false}, player.onTick());
		assertNull(player.onTick());
	}
}
