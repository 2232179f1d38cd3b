package ru.elretix.droid.dashboard.deeplink

import org.koin.dsl.module

import ru.elretix.droid.shared.entity.DeeplinkHandleEntity

val deeplinkHandlerModule = module {
    // Each resolution builds a new feature. The caller must pass the DeeplinkHandleEntity as the
    // first injection parameter.
    scope<DeeplinkHandlerBottomFragment> {
        // Registered as a root-scope factory, not bound to the fragment scope.
        this@module.factory { (deeplinkHandleEntity: DeeplinkHandleEntity) ->
            DeeplinkHandlerFeature(
                deeplinkHandleEntity = deeplinkHandleEntity,
                profileRepository = get(),
                analysisEventsController = get(),
            )
        }
    }
}
