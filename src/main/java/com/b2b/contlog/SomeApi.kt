package com.b2b.contlog

object SomeApi {
    val someService: ApiService by lazy {
        ApiService()
    }
}
