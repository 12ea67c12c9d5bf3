package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainDispatcherTest {

    @Test
    fun onAndroidTheMainDispatcherIsTheLoopersOne() {
        assertSame(Dispatchers.Main, mainDispatcher())
        assertSame(Dispatchers.Main.immediate, immediateMainDispatcher())
    }
}
