function setLoadingElementById(id, src) { var e = document.getElementById(id); if (e) { e.src = src; } }
function setSrcElementById(id, src) { var e = document.getElementById(id); if (e) { e.src = src; e.setAttribute('data-src', src); } }
function setLoadingFailedElementById(id, src) { var e = document.getElementById(id); if (e) { e.src = src; } }
function showImageById(img) { if (window.wst) { window.wst.clickOnAndroid(img.id, img.getAttribute('data-src') || img.src); } }
