package quabevio.melvovio.fragments.vofd.util

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import quabevio.melvovio.fragments.vvotd.repo.VOTDRepo
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Calendar

/**
 * The verse of the day: one verse per date and translation from the verses server, the last days
 * oldest first, and the daily reminder time.
 */
class VerseOfTheDayTest {

    private lateinit var server: HttpServer
    private val asked = mutableListOf<String>()
    private val savedBase = VerseOfTheDayUtil.serverBase

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/votd/index.php") { exchange ->
            val query = exchange.requestURI.query
            asked.add(query)
            val date = query.substringAfter("date=").substringBefore("&")
            val body = if (date == "02_29") "" else
                """{"text":"Verse of $date","verses":"John 3:16","url":"melvovio://ref/$date"}"""
            exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (body.isEmpty()) -1 else body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        VerseOfTheDayUtil.serverBase = "http://localhost:${server.address.port}"
    }

    @After
    fun stopServer() {
        server.stop(0)
        VerseOfTheDayUtil.serverBase = savedBase
    }

    private fun time(year: Int, month: Int, day: Int, hour: Int = 12, minute: Int = 0) =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, minute) }.timeInMillis

    @Test
    fun lastDaysAreFetchedOldestFirst() {
        val results = VOTDRepo.getVOTDResults(time(2025, 3, 1), 17562, 2)

        assertEquals(listOf("date=02_28&version=17562&format=json", "date=03_01&version=17562&format=json"), asked)
        assertEquals(listOf(2 to 28, 3 to 1), results.map { it.month to it.day })
        assertEquals("Verse of 03_01", results[1].text)
        assertEquals("John 3:16", results[1].verses)
        assertEquals("melvovio://ref/03_01", results[1].url)
        assertNull(results[1].imageUrl)
        assertEquals(17562L, results[1].productId)
    }

    @Test
    fun aDayTheServerDoesNotKnowGivesNoVerse() {
        assertNull(VerseOfTheDayUtil.Instance().get(time(2024, 2, 29), 17562))
    }

    @Test
    fun reminderFallsOnTheNextTimeOfDay() {
        assertEquals(time(2025, 3, 1, 10, 0), VerseOfTheDayUtil.nextTriggerTime(time(2025, 3, 1, 9, 59), VOTDRepo.DEFAULT_HOUR, VOTDRepo.DEFAULT_MINUTE))
        assertEquals(time(2025, 3, 2, 10, 0), VerseOfTheDayUtil.nextTriggerTime(time(2025, 3, 1, 10, 0), VOTDRepo.DEFAULT_HOUR, VOTDRepo.DEFAULT_MINUTE))
    }
}
