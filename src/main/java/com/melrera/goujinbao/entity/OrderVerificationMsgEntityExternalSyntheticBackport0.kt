package com.melrera.goujinbao.entity
