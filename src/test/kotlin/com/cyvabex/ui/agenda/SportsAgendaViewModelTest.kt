/*
 * Checks SportsAgendaViewModel on the synced catalogue: live events and a timeline built from the
 * sports channels, and an empty, finished state after a failed load.
 */
package com.cyvabex.ui.agenda

import com.cyvabex.ui.details.VmTest
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SportsAgendaViewModelTest : VmTest() {
    @Test fun liveAndTimelineFromSportsChannels() {
        val vm = SportsAgendaViewModel_Factory.newInstance(r.content, r.config)
        until { !vm.isLoading.value }
        // 203 starts at a fixed 20:30, so it is live two hours a day.
        val live = vm.liveEvents.value.single { it.originalItem.id != "203" }
        assertEquals(listOf("Fútbol: Real Madrid vs Barcelona", "Eventos Deportivos", "201", "live"),
            listOf(live.cleanName, live.categoryName, live.originalItem.id, live.originalItem.type))
        // Timeline groups are flattened and keyed by channel id, so each of the three sports
        // channels must appear.
        val timeline = vm.timelineEvents.value.values.flatten().associateBy { it.originalItem.id }
        assertEquals(setOf("201", "202", "203"), timeline.keys)
        assertEquals("Boca Juniors vs River Plate", timeline["203"]!!.cleanName)
        assertEquals(LocalTime.of(20, 30), timeline["203"]!!.startTime)
    }

    @Test fun failedLoadEndsLoading() {
        // Clearing r.cache and dropping the categories table makes the load fail; isLoading must
        // still fall to false and no live events may be listed.
        r.cache.clear()
        r.db.openHelper.writableDatabase.execSQL("DROP TABLE categories")
        val vm = SportsAgendaViewModel_Factory.newInstance(r.content, r.config)
        until { !vm.isLoading.value }
        assertTrue(vm.liveEvents.value.isEmpty())
    }
}
