package pl.norririo.library.userAccountLibrary

/**
 * token supplies the value UserSession.token returns while signed in.
 */
interface UserData {
    fun toStringRepresentation(): String
    val token: String
}
