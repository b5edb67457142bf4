/*
 * Each class only hands its layout resource to BaseFragment and adds no behaviour of its own.
 */
package com.valdetra.launcher.style.media

import com.valdetra.launcher.R
import syu.base.BaseFragment

// The media card's compact cards, one a source.

class StyleMusicWidget : BaseFragment(R.layout.auto_style_media_music)

class StyleRadioWidget : BaseFragment(R.layout.auto_style_media_radio)

class StyleBtMusicWidget : BaseFragment(R.layout.auto_style_media_bt)

class StyleOnlineWidget : BaseFragment(R.layout.auto_style_media_online)

/**
 * The layout for any source other than the four above.
 */
class StyleMediaWidget : BaseFragment(R.layout.auto_style_media_other)
