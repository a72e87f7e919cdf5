/*
 * Exercises LoginViewModel against the test panel. vm seeds remote config with max_conex 1 plus
 * any extra keys, sets device tv-1, builds Repos, activates config and constructs the view model.
 * tryLogin calls login and waits until uiState leaves Loading, then returns the state that
 * follows. The tests cover a successful login that stores the session and shows the remote login
 * text, rejected wrong or blank credentials, and the device-limit error.
 */
package com.cyvabex.ui.login

import android.app.Application
import com.cyvabex.TestEnv
import com.cyvabex.data.Repos
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginViewModelTest {
    private val panel = TestEnv.panel()
    private lateinit var r: Repos

    private fun vm(vararg rc: Pair<String, Any>): LoginViewModel {
        // With only one connection allowed, a second device id is enough to reach the limit.
        TestEnv.remoteConfig(panel, "max_conex" to 1, *rc)
        TestEnv.deviceId("tv-1")
        r = Repos()
        runBlocking { r.config.fetchAndActivate() }
        return LoginViewModel_Factory.newInstance(r.auth, r.config)
    }

    private fun LoginViewModel.tryLogin(user: String, pass: String): LoginUiState {
        login(user, pass)
        // Both Success and Error end the wait, so the caller receives whichever one login
        // produced.
        TestEnv.idleUntil { uiState.value != LoginUiState.Loading }
        return uiState.value
    }

    @After fun stop() {
        panel.stop()
        r.db.close()
    }

    @Test fun goodCredentialsStoreTheSession() {
        val vm = vm("login_text" to "Bienvenido")
        // The username is entered with surrounding spaces, yet plain demo is stored.
        assertEquals(LoginUiState.Success, vm.tryLogin(" demo ", "demo"))
        assertEquals(listOf(panel.url(), "demo", "demo"), listOf(r.session.getServerUrl(), r.session.getUsername(), r.session.getPassword()))
        assertEquals("Bienvenido", vm.loginText.value)
        // No logo key is seeded, so appLogoUrl stays null.
        assertNull(vm.appLogoUrl.value)
    }

    @Test fun wrongOrEmptyCredentialsAreRejected() {
        val vm = vm()
        val wrong = LoginUiState.Error("Usuario, contraseña o URL del servidor incorrectos.")
        assertEquals(wrong, vm.tryLogin("demo", "mala"))
        // Blank fields produce the same message as a wrong password, and neither attempt leaves
        // credentials stored.
        assertEquals(wrong, vm.tryLogin("", " "))
        assertEquals(false, r.session.hasCredentials())
    }

    @Test fun deviceLimitReportsTheMaximum() = runBlocking<Unit> {
        val vm = vm()
        // Logs in directly through auth as tv-1, which uses the single allowed connection. The
        // device id then changes, so the view model's attempt counts as a second device.
        r.auth.loginWithXtream(panel.url(), "demo", "demo")
        TestEnv.deviceId("tv-2")
        assertEquals(LoginUiState.Error("Ha superado el límite de 1 dispositivos permitidos para esta cuenta."), vm.tryLogin("demo", "demo"))
    }
}
