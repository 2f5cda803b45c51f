/*
 * Runs DatabaseRepository's Rx API against AlarmInfo rows: insert with and without an id, replace
 * by id, single and full reads, single delete and delete-all. Each call is forced to finish with a
 * blocking operator or test observer before the next assertion.
 */
package com.tools.bucket.lab.roundscreencorners;

import com.selririo.scheduled_alarms.model.AlarmInfo;

import org.junit.Test;

import java.util.List;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DatabaseRepositoryTest extends AppTestBase {

    /**
     * A null id lets the repository assign one on insert.
     */
    private static AlarmInfo alarm(Long id, int alarmId) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo._id = id;
        alarmInfo.alarmId = alarmId;
        return alarmInfo;
    }

    @Test
    public void storesReplacesListsAndDeletesRows() {
        DatabaseRepository repository = DatabaseRepository.getInstance(app());
        // The emitted row carries the id the repository assigned.
        AlarmInfo first = repository.put(alarm(null, 3)).blockingGet();
        assertTrue(first._id != null);
        repository.put(alarm(42L, 4)).blockingGet();
        // The same id again replaces the row.
        repository.put(alarm(42L, 5)).blockingGet();

        assertEquals(5, repository.get(AlarmInfo.class, 42L).blockingFirst().alarmId);
        List<AlarmInfo> all = repository.getAll(AlarmInfo.class).blockingGet();
        // Two rows: the one with the assigned id and row 42, whose second put replaced it rather
        // than adding a third.
        assertEquals(2, all.size());

        // The row passed in has alarmId 0, not the stored 5, yet row 42 is removed, so deletion
        // here is matched by _id.
        repository.delete(alarm(42L, 0)).blockingAwait();
        // No row with that id: empty, not an error.
        repository.get(AlarmInfo.class, 42L).test().assertNoValues().assertNoErrors().assertComplete();
        assertEquals(1, repository.getAll(AlarmInfo.class).blockingGet().size());

        repository.deleteAll(AlarmInfo.class).blockingAwait();
        assertTrue(repository.getAll(AlarmInfo.class).blockingGet().isEmpty());
    }
}
