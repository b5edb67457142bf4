package com.valdetra.launcher.style.media.content

import com.valdetra.launcher.R
import syu.base.BaseFragment

// The media card's expanded cards, one a source.

class MusicContent : BaseFragment(R.layout.auto_style_media_music)

class RadioContent : BaseFragment(R.layout.auto_style_media_radio)

class BtMusicContent : BaseFragment(R.layout.auto_style_media_bt)

class OnlineContent : BaseFragment(R.layout.auto_style_media_online)
