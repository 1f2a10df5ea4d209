package pl.norririo.library.userAccountLibrary

/**
 * getToken supplies the value UserSession.getToken returns while signed in.
 */
interface UserData {
    fun toStringRepresentation(): String
    fun getToken(): String
}
