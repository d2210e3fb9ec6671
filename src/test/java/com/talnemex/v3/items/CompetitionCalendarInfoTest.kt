/*
 * Tests the day list of CompetitionCalendarInfo, built from a competition's dates or from its
 * matches, and two mappers: FAQ questions and payment methods to cards. date builds a local time
 * on the hour after clear(), so minutes, seconds and milliseconds are zero. match wraps one
 * two-hour event under competition cp1 on channel ch1.
 */
package com.talnemex.v3.items

import com.talnemex.data.subscriptions.PaymentMethodData
import com.talnemex.v3.dto.QuestionDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar
import java.util.Date

class CompetitionCalendarInfoTest {

    /**
     * month is Calendar's 0-based constant; hour defaults to noon, well inside the day.
     */
    private fun date(month: Int, day: Int, hour: Int = 12): Date =
        Calendar.getInstance().apply { clear(); set(2026, month, day, hour, 0) }.time

    /**
     * 7_200_000 ms is the two hours from start to end.
     */
    private fun match(id: String, startAt: Date) = ProgramEventItem("", "", "p", null, "", "cp1",
        ProgramEventInfoItem(id, id, startAt, Date(startAt.time + 7_200_000), null, "ch1", "Sport", null, null, false, false, EventType.values().first()),
        null, null)

    @Test
    fun daysRunFromTheStartToTheEndOfTheCompetition() {
        val info = CompetitionInfo("cp1", "Cup", null, date(Calendar.JUNE, 11, 18), date(Calendar.JULY, 19, 21), emptyList())

        val days = CompetitionCalendarInfo.fromCompetition(info, emptyList()).days

        // The count is inclusive from day 11 to day 19 of the next month: 20 days in the first
        // month plus 19 gives 39.
        assertEquals(39, days.size)
        assertEquals(Day.fromTime(date(Calendar.JUNE, 11)), days.first())
        assertEquals(Day.fromTime(date(Calendar.JULY, 19)), days.last())
    }

    @Test
    fun withoutDatesOnlyTheDaysOfItsMatchesAreShown() {
        val info = CompetitionInfo.fromDto(com.talnemex.v3.dto.CompetitionDto("cp1", "Cup"))
        // The matches are out of order and two fall on one day; the days must come out sorted,
        // with the shared day once.
        val matches = listOf(match("m2", date(Calendar.MAY, 3, 20)), match("m1", date(Calendar.MAY, 1)), match("m3", date(Calendar.MAY, 3, 22)))

        val calendar = CompetitionEventsCalendarItem.fromEvents(CompetitionCalendarInfo.fromCompetition(info, emptyList()), matches)

        assertEquals(listOf(Day.fromTime(date(Calendar.MAY, 1)), Day.fromTime(date(Calendar.MAY, 3))), calendar.info.days)
    }

    @Test
    fun faqAndCardMappers() {
        val question = QuestionItem.fromDto(QuestionDto("q1", "android_tv", "billing", "How?", "So."))
        // Platform android_tv maps to ANDROID.
        assertEquals(listOf(FaqPlatform.ANDROID), question.platforms)
        // An unknown section is shown as "other" but is not listed among the sections.
        assertEquals(FaqSection.OTHER, FaqSection.fromName(question.section))
        // fromName falls back to OTHER, while parse gives null for an unknown name.
        assertNull(FaqSection.parse(question.section))

        // A method of type operator yields no card; a card maps to id, last digits and name.
        assertNull(CardItem.fromData(PaymentMethodData("m1", "operator", "Phone bill")))
        assertEquals(CardItem("c1", "4242", "Visa"), CardItem.fromData(PaymentMethodData("c1", "card", "Visa", last4 = "4242")))
    }
}
