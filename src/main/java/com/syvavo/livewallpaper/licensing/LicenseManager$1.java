package com.syvavo.livewallpaper.licensing;
