package ru.elretix.droid.shared.payment.interfaces
