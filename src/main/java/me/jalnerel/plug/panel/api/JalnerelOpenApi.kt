/*
 * Wraps a light-panel controller's JSON-over-HTTP API and a UDP colour stream as static companion
 * functions. Every HTTP call ends in the six-argument httpRequest, which builds the URL from ip,
 * port, token and page, writes an optional JSON body, and returns the reply text only for status
 * 200 or 204, otherwise null. authorization fetches the token that the other calls place in the
 * path. enableStreamControlMode switches the device to external control and returns the UDP port
 * that sendColorStream then sends frames to, through one socket kept in the companion.
 */
package me.jalnerel.plug.panel.api

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.util.Locale

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import me.jalnerel.plug.panel.model.ColorFramePanel

class JalnerelOpenApi {
    companion object {
        private const val HTTP_URL = "http://%s:%d/api/v1/%s/%s"
        private const val HTTP_URL_NO_TOKEN = "http://%s:%d/api/v1/%s"
        private val TAG = JalnerelOpenApi::class.java.name
        /**
         * Created once when the companion is initialised and reused by every sendColorStream call.
         */
        private var udpSocket = DatagramSocket()

        /*  ***

        httpRequest()

        *** */
        private fun httpRequest(ip: String?, port: Int, token: String, method: String, param: String): String? {
            // Passes an empty page, so the request goes to the token segment itself followed by a
            // slash.
            return httpRequest(ip, port, token, "", method, param)
        }

        /*  ***

        httpRequest() - private (main core)

        *** */
        private fun httpRequest(ip: String?, port: Int, token: String, page: String, method: String, param: String): String? {
            // Null means no usable reply: blank ip, a status other than 200/204, or an
            // IOException.
            var response: String? = null;

            if (ip == null || ip == "") {
                return response
            }

            var addr = String.format(
                Locale.getDefault(),
                HTTP_URL,
                ip,
                port,
                token,
                page
            )

            // A token that is empty or only whitespace drops the token segment, so discoveryInfo's
            // "" reaches api/v1/discovery/info.
            if (token.trim() == "") {
                addr = String.format(
                    Locale.getDefault(),
                    HTTP_URL_NO_TOKEN,
                    ip,
                    port,
                    page
                )
            }

            try {
                val url = URL(addr)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = method
                // Only a non-empty param opens the output stream and sets the JSON headers; GET
                // callers pass "" and send no body.
                if (param.isNotEmpty()) {
                    connection.setRequestProperty("Content-Type", "application/json; utf-8")
                    connection.setRequestProperty("Accept", "application/json")
                    connection.doOutput = true
                    val os = connection.outputStream
                    val input = param.toByteArray()
                    os.write(input, 0, input.size)
                    os.flush()
                    os.close()
                }

                // Stays -1 if reading the status throws, which fails the check below and leaves
                // the result null.
                var responseCode = -1
                try {
                    responseCode = connection.responseCode
                } catch (e: Exception) {
                }

                // For 204 there is no body, so readLine returns null at once and the result is ""
                // rather than null.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    val reader = BufferedReader(InputStreamReader(connection.inputStream))
                    val resParam = StringBuilder()
                    var inputLine: String? = null
                    // Lines are appended without separators, so any line breaks in the reply are
                    // dropped.
                    while (reader.readLine().also { inputLine = it } != null) {
                        resParam.append(inputLine)
                    }
                    reader.close()
                    response = resParam.toString()
                }
            } catch (e: IOException) {
                // MalformedURLException is an IOException, so a bad address is printed here and
                // null is returned.
                e.printStackTrace()
            }

            return response
        }

        /*  ***

        authorization()

        *** */
        @JvmStatic
        fun authorization(ip: String?, port: Int): String? {
            var token: String? = null

            if (ip == null || ip == "") {
                return token
            }

            var response: String? = null
            try {
                // "new" fills the token slot with an empty page, giving a bodyless POST to
                // api/v1/new/.
                response = httpRequest(ip, port, "new", "POST", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (response != null) {
                // ignoreUnknownKeys lets the reply carry fields beyond auth_token.
                val json = Json { ignoreUnknownKeys = true }

                val addUser = json.decodeFromString<AddUser>(response)
                token = addUser.authToken
            }

            return token
        }

        /*  ***

        getAllControllerInfo()

        *** */
        @JvmStatic
        fun getAllControllerInfo(ip: String?, port: Int, token: String): String? {
            // Empty page, so this is a GET on api/v1/<token>/; the reply is returned as unparsed
            // text.
            return httpRequest(ip, port, token, "GET", "")
        }

        /*  ***

        getGlobalOrientation()

        *** */
        @JvmStatic
        fun getGlobalOrientation(ip: String?, port: Int, token: String): String? {
            return httpRequest(ip, port, token, "panelLayout/globalOrientation", "GET", "")
        }

        /*  ***

        getPanelsLayout()

        *** */
        @JvmStatic
        fun getPanelsLayout(ip: String?, port: Int, token: String): String? {
            // The page ends in a slash, so the URL ends in layout/ with no extra slash added.
            return httpRequest(ip, port, token, "panelLayout/layout/", "GET", "")
        }

        /*  ***

        getEffect()

        *** */
        @JvmStatic
        fun getEffect(ip: String?, port: Int, token: String): String? {
            return httpRequest(ip, port, token, "effects/select", "GET", "")
        }

        /*  ***

        setBrightness()

        *** */
        @JvmStatic
        fun setBrightness(ip: String?, port: Int, token: String, brightness: Int, onOff: Boolean): String? {
            // brightness 50, onOff true gives {"brightness" : {"value":50, "duration":30}, "on" :
            // {"value":true}}; the duration is fixed at 30.
            val param = String.format(
                Locale.getDefault(),
                "{\"brightness\" : {\"value\":%d, \"duration\":30}, \"on\" : {\"value\":%b}}",
                brightness,
                onOff
            )

            return httpRequest(ip, port, token, "state", "PUT", param)
        }

        /*  ***

        setScene()

        *** */
        @JvmStatic
        fun setScene(ip: String?, port: Int, token: String, scene: String?): String? {
            // escape the scene name so it stays a single JSON string value
            val escapedScene = scene?.replace("\\", "\\\\")?.replace("\"", "\\\"")
            // A null scene makes %s print null, so the body becomes {"select" : "null"}.
            val param = String.format("{\"select\" : \"%s\"}", escapedScene)
            return httpRequest(ip, port, token, "effects", "PUT", param)
        }

        /*  ***

        setCCT()

        *** */
        @JvmStatic
        fun setCCT(ip: String?, port: Int, token: String, cct: Int, brightness: Int, onOff: Boolean): String? {
            // Same state body as setBrightness with a ct value first; cct 4000 gives "ct" :
            // {"value": 4000}.
            val param = String.format(
                Locale.getDefault(),
                "{\"ct\" : {\"value\": %d}, \"brightness\" : {\"value\":%d, \"duration\":30}, \"on\" : {\"value\":%b}}",
                cct, brightness, onOff
            )
            return httpRequest(ip, port, token, "state", "PUT", param)
        }

        /*  ***

        setHSV()

        *** */
        @JvmStatic
        fun setHSV(ip: String?, port: Int, token: String, brightness: Int, hue: Int, sat: Int, onOff: Boolean): String? {
            // Argument order hue, sat, brightness differs from the parameter order and must match
            // the placeholders.
            val param = String.format(
                Locale.getDefault(),
                "{\"hue\" : {\"value\":%d}, \"sat\" : {\"value\":%d} , \"brightness\" : {\"value\":%d, \"duration\":30}, \"on\" : {\"value\":%b} }",
                hue, sat, brightness, onOff
            )
            return httpRequest(ip, port, token, "state", "PUT", param)
        }

        /*  ***

        enableStreamControlMode()

        *** */
        @JvmStatic
        fun enableStreamControlMode(ip: String?, port: Int, token: String, version: Int): Int? {
            // The version number is written with a v prefix, e.g. 2 gives "v2".
            val param = String.format(
                Locale.getDefault(),
                "{\"write\": {\"extControlVersion\": \"v%d\",\"command\": \"display\",\"animType\": \"extControl\"}}",
                version
            )

            val response = httpRequest(ip, port, token, "effects", "PUT", param)
            if (response != null) {
                // Any version other than 1 returns 60222 once the PUT succeeds; only version 1
                // reads streamControlPort from the reply, and that value may be null.
                var streamingPort: Int? = 60222 //default
                if (version == 1) {
                    val json = Json { ignoreUnknownKeys = true }

                    streamingPort = json.decodeFromString<Streaming>(response).streamControlPort
                }
                return streamingPort
            }
            return null
        }

        /*  ***

        sendColorStream()

        *** */
        @JvmStatic
        fun sendColorStream(frames: List<ColorFramePanel>, version: Int, ip: String?, port: Int) {
            // version 1 writes counts, panel IDs and transition times as single bytes, later versions as two big-endian bytes
            var buf = ByteArrayOutputStream()
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so in version 1 a count
            // of 300 is written as 44.
            if (version == 1) {
                buf.write(frames.size)
            } else {
                // Big-endian two-byte count: 300 becomes 0x01, 0x2C.
                buf.write((frames.size shr 8) and 0xff)
                buf.write(frames.size and 0xff)
            }
            for (i in frames.indices) {
                if (version == 1) {
                    buf.write(frames[i].panelID)
                    // Version 1 puts a constant byte 1 after each panel ID.
                    buf.write(1)
                } else {
                    buf.write((frames[i].panelID shr 8) and 0xff)
                    buf.write(frames[i].panelID and 0xff)
                }
                // Colour channels are written as single bytes, so values above 255 keep only their
                // low 8 bits.
                buf.write(frames[i].colorR)
                buf.write(frames[i].colorG)
                buf.write(frames[i].colorB)
                // A zero byte follows RGB; a version 1 entry is therefore 7 bytes and a
                // later-version entry 8 bytes.
                buf.write(0)
                if (version == 1) {
                    buf.write(frames[i].transTime)
                } else {
                    // Transition time 10 becomes 0x00, 0x0A.
                    buf.write((frames[i].transTime shr 8) and 0xFF)
                    buf.write(frames[i].transTime and 0xFF)
                }
            }
            var sendData = buf.toByteArray()
            if (sendData.size == 0) {
                return
            }

            try {
                // UnknownHostException from resolving ip is an IOException, so a bad address is
                // printed here.
                val packet = DatagramPacket(sendData, sendData.size, InetAddress.getByName(ip), port)
                udpSocket.send(packet)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /*  ***

        discoveryInfo()

        *** */
        @JvmStatic
        fun discoveryInfo(ip: String): Discovery? {
            // Only the empty string is rejected here; the port is fixed at 16021 and the token is
            // "", so the token-less URL is used.
            if (ip == "") {
                return null
            }

            var response: String? = null
            try {
                response = httpRequest(ip, 16021, "", "discovery/info", "GET", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (response != null) {
                // Keys that Discovery lacks are skipped, and a key missing from the reply leaves its
                // field null.
                val json = Json {
                    // Lenient parsing also accepts relaxed JSON such as unquoted strings.
                    isLenient = true
                    ignoreUnknownKeys = true
                    explicitNulls = false
                }

                return json.decodeFromString<Discovery>(response)
            }
            return null
        }

        /**
         * Maps the reply key auth_token onto authToken.
         */
        @Serializable
        data class AddUser(
            @SerialName("auth_token")
            var authToken: String?,
        )

        @Serializable
        data class Discovery(
            var ipv4: String?,
            var ipv6: String?,
            var name: String?,
            var md: String?,
            var id: String?,
            @SerialName("c#")
            var cSharp: String?,
            @SerialName("s#")
            var sSharp: String?,
            var ff: String?,
            var sf: String?,
            var ci: String?,
            var srcvers: String?,
            var sh: String?
        )

        /**
         * Parsed only on the version 1 path of enableStreamControlMode.
         */
        @Serializable
        data class Streaming(
            var streamControlPort: Int?,
        )
    }
}
