/*
 * Checks the SDK's login and CRM clients against answers served from an in-process HttpServer.
 * Registrations that omit optional fields still go out. The path reaches OkHttp's and Android's
 * logs but no body does. Lists and objects read a missing or null field per entry, not from the
 * entry before. serving opens the server on a fixed port only while its block runs, so calls made
 * through call inside that block reach it.
 */
package com.dratavo.sdk

import android.app.Application
import com.dratavo.code.customer.AccountRun.call
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.model.CustomerInfo
import com.dratavo.sdk.crm.network.model.ProductRecommendation
import com.dratavo.sdk.crm.network.model.UserList
import com.dratavo.sdk.crm.network.request.RequestB2CCustomerInfo
import com.dratavo.sdk.crm.network.request.RequestCounselorInfo
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.Notification
import com.dratavo.sdk.login.network.model.UserAccount
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/**
 * The SDK's login and CRM calls on a v1 (DEVELOPMENT) server, whose answers the test serves on the
 * ports the SDK dials for it (the host names map to 127.0.0.1): the login server on 8090, the CRM on 3023.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class V1ServerApiTest {
    /**
     * A getter, so each read asks Robolectric for the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** Serves each path's answer on the port while [run] runs. */
    private fun serving(port: Int, answers: Map<String, String>, run: () -> Unit) {
        // Bound on loopback to the port given; a backlog of 0 leaves the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            exchange.requestBody.readAllBytes()
            // Unknown paths still get HTTP 200 with a JSON status of 404, so the SDK's own status
            // check decides how such a call fails.
            val body = (answers[exchange.requestURI.path] ?: """{"status":404}""").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The server stops with no delay even when run throws, so the fixed port is free for the
        // next serving.
        try { run() } finally { server.stop(0) }
    }

    /**
     * Initialises the shared CRM instance for the DEVELOPMENT server each time it is called.
     */
    private fun crm() = DratavoCRMAPI.getInstance().apply { initialize(context, 0, ServerType.DEVELOPMENT, 54, UserType.USER) }

    @Test
    fun registrationsWithoutTheOptionalFieldsAreSentAndNoBodyReachesTheLog() {
        val logged = CopyOnWriteArrayList<String>()
        // OkHttp logs through java.util.logging under this logger name, so a handler on it
        // captures what OkHttp writes.
        val okhttpLog = Logger.getLogger("okhttp3.OkHttpClient")
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        okhttpLog.addHandler(handler)
        val crm = crm()
        serving(3023, mapOf(
            "/counselor/registerCounselorInfo" to """{"status":200,"body":{"counselor_id":9}}""",
            "/customer/registerCustomerInfo" to """{"status":200,"body":{"customer_id":12}}""")) {
            val counselor = RequestCounselorInfo().apply {
                name = "Lee"; surname = "Min"; phone = "0101234"; email = "lee@mail.example"; phone_country_code = "82"
            }
            // call returns the answered counselor_id, 9.
            assertEquals(9, call { crm.requestRegisterCounselor(it, counselor) }) // no memo
            val customer = RequestB2CCustomerInfo.builder().customer_name("Ann").surname("Kim").phone("0105678")
                .email("ann@mail.example").phone_country_code("82").birthDate("1990-01-01").gender(2).age(30)
                .skin_color_group_id(3).ethnicity_id(1).build()
            assertEquals(12, call { crm.requestB2CRegisterCustomer(it, customer) }) // no address, city, state or notes
        }
        okhttpLog.removeHandler(handler)
        // Both captures are searched: the java.util.logging records and Robolectric's
        // android.util.Log entries.
        val log = logged + ShadowLog.getLogs().map { it.msg }
        // The path must appear, so logging is on.
        assertTrue(log.toString(), log.any { it.contains("/customer/registerCustomerInfo") })
        // Neither the email domain sent in the requests nor the customer_id key of an answer may
        // appear, so no body was logged.
        assertFalse(log.toString(), log.any { it.contains("mail.example") || it.contains("customer_id") })
    }

    @Test
    fun aLaterEntryLackingAFieldDoesNotTakeTheEntryBeforesValue() {
        val crm = crm()
        serving(3023, mapOf(
            "/counselor/getCustomerListInfo" to """{"status":200,"body":{"customer_list":[
                {"customer_id":1,"name":"Ann","phone":"0101","age":40,"city":"Seoul"},{"customer_id":2,"name":"Bo"}]}}""",
            "/api/consultants/product_recommendations" to """{"data":[
                {"id":1,"name":"Tonic","link":"https://company.example/tonic"},{"id":2,"name":"Shampoo"}]}""",
            "/customer/getCustomerInfo" to """{"status":200,"body":{"customer_id":5,"customer_name":"Ann",
                "gender":null,"age":41,"email":"ann@mail.example","city":"Seoul","notes":"dry"}}""")) {
            // Entry 2 lacks phone, age and city. It must read them as null, 0 and null, not as
            // entry 1's 0101, 40 and Seoul.
            val second = (call { crm.requestUserList(it, 3, 1, 1, 20) } as UserList).userList[1]
            assertEquals(listOf<Any?>("Bo", null, 0, null), listOf(second.customerName, second.phone, second.age, second.city))

            val products = (call { crm.getProductRecommendations(it) } as ProductRecommendation).products
            // The second product has no link and reads null, not the first product's link.
            assertEquals(listOf("Shampoo", null), listOf(products[1].name, products[1].link))

            // a JSON null number reads 0 and the fields after it are still read
            val customer = call { crm.requestB2CGetCustomer(it, 7) } as CustomerInfo
            assertEquals(listOf<Any?>(0, 41, "Seoul", "dry"), listOf(customer.gender, customer.age, customer.city, customer.notes))
        }

        val login = DratavoLoginAPI.getInstance()
        // The login client is set up for the DEVELOPMENT server with the same number 54 and
        // language en. Its answers come from port 8090.
        login.initialize(context, 54, UserType.USER, ServerType.DEVELOPMENT, "en")
        serving(8090, mapOf(
            // no skin colour, ethnicity or gender keys
            "/api/login" to """{"id":7,"email":"ann@mail.example","token":"t1","refresh_token":"r1","products":[
                {"application":{"id":54},"device":{"optic_number":"FD210001"},"license":{"id":2}}]}""",
            "/api/notifications" to """{"total_size":2,"data":[
                {"id":1,"title":"Spring offer","content":"Ten percent off","message":{"id":3,"kind":"push"}},
                {"id":2,"title":"Welcome"}]}""")) {
            val account = call { login.requestLogin(it, "ann@mail.example", "Secret#123") } as UserAccount
            // The login answer parses, and its single product entry gives the optic number.
            assertEquals(listOf("FD210001"), account.availableProductList.map { it.optic_number })

            val notification = (call { login.getNotifications(it, 1, 100, "") } as Notification).notificationList[1]
            // The second notification has only id and title, so content and message read null
            // rather than the first one's values.
            assertEquals(listOf<Any?>("Welcome", null, null), listOf(notification.title, notification.content, notification.message))
        }
    }
}
