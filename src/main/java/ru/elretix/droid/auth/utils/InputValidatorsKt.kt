package ru.elretix.droid.auth.utils
